/*
 * Plays the video at the "uri" extra in a VideoView with standard media controls. It broadcasts
 * VIDEO_START_ACTION locally when created and VIDEO_STOP_ACTION when the screen finishes, so
 * receivers of those actions know when this video plays. Completion closes the screen only when
 * "finish_on_completion" is set; playback errors always close it after a toast.
 */
package com.mirabex.tunekast3.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AudioServiceController;

import roboguice.inject.InjectView;

/**
 * Plays the video at "uri" with the platform's controls; "finish_on_completion" closes the screen
 * when the video ends. Like the YouTube screen, it tells the app that its own video starts and
 * stops, so the radio can make way.
 */
public class VideoActivity extends BaseActivity {

	public static final String EXTRA_URI = "uri";
	public static final String EXTRA_FINISH_ON_COMPLETION = "finish_on_completion";

	@InjectView(R.id.video_view)
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity);

		final boolean finishOnCompletion = getIntent().getBooleanExtra(EXTRA_FINISH_ON_COMPLETION, false);
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AudioServiceController.VIDEO_START_ACTION));

		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (finishOnCompletion) {
					finish();
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(VideoActivity.this, R.string.youtube_common_error_message, Toast.LENGTH_LONG).show();
				finish();
				// Returning true marks the error as handled, which keeps MediaPlayer from also
				// calling the completion listener.
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_URI)));
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a finishing screen stops playback and sends the stop broadcast. A screen merely
		// paused, for example behind another, keeps playing state and sends nothing, matching the
		// single start broadcast from onCreate.
		if (isFinishing()) {
			videoView.stopPlayback();
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AudioServiceController.VIDEO_STOP_ACTION));
		}
	}
}
