// Stand-in for the YouTube player's base activity, which hosts YouTubePlayerViews.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Empty, unlike the YouTube API's, which drives its player views through the activity's lifecycle.
 */
public class YouTubeBaseActivity extends Activity {
}
