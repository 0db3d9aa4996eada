// Stand-in for the YouTube player view. The YouTube app and service aren't here, so nothing is
// streamed: the view initializes a player with a developer key, and the player shows the id of
// the video it loads and keeps its playing state.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView here, whereas the YouTube API's view is a ViewGroup.
 */
public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

    private class Player implements YouTubePlayer {
        private boolean playing;

        @Override
        public void loadVideo(String videoId) {
            setText("YouTube video " + videoId);
            playing = true;
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void pause() {
            playing = false;
        }

        @Override
        public void release() {
            playing = false;
            setText("");
        }
    }

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(final String developerKey,
                           final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only an empty key fails here; the YouTube API also fails keys that its service
                // finds invalid.
                if (TextUtils.isEmpty(developerKey)) {
                    listener.onInitializationFailure(YouTubePlayerView.this,
                            YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                } else {
                    listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
                }
            }
        });
    }
}
