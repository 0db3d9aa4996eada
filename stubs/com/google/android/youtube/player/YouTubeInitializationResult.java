// Stand-in for the YouTube player's initialization result: why a player could not be made.
package com.google.android.youtube.player;

/**
 * One value only; the YouTube API's enum has many more.
 */
public enum YouTubeInitializationResult {
    DEVELOPER_KEY_INVALID
}
