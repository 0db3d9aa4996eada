/*
 * Plays the YouTube video whose id arrives in the launching intent, optionally after a pre-roll
 * video interstitial. onCreate reads the id and developer key and broadcasts a local start action.
 * If either value is missing it finishes at once; otherwise it reaches startYoutubeVideo, either
 * directly or from the ad listener on statuses 2, 4 and 6. Player callbacks are posted through
 * handlerWrapper, and the paused and needLoadVideo flags let onResume load a video whose player
 * became ready while the activity was paused. When onPause sees the activity finishing, it
 * releases the player, destroys the web view and broadcasts the stop action.
 */
package com.mirabex.tunekast3.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.AdInterstitialData;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.TestPoint;
import com.mirabex.tunekast3.utils.ClosableEntity;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.ads.AdStatusListener;
import com.mirabex.tunekast3.utils.ads.InterstitialController;
import com.mirabex.tunekast3.utils.ads.Status;
import com.axhive.logging.LogFactory;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.inject.Inject;

import java.util.HashMap;

import roboguice.RoboGuice;

public class YoutubeEpisodeActivity extends YouTubeBaseActivity implements ClosableEntity {

	private static final int RECOVERY_DIALOG_REQUEST = 1;
	private String developerKey = null;
	private String videoId = null;
	@Inject
	private InterstitialController interstitialController;
	@Inject
	private TestingHelper testingHelper;
	private boolean showAdBeforeVideo = false;
	public static final String EXTRA_NEED_TO_SHOW_AD_VIDEO = "EXTRA_NEED_TO_SHOW_AD_VIDEO";
	public static final String YOUTUBE_PRE_ROLL_VIDEO_TAG = "YoutubePreRollVideo";
	private HandlerWrapper handlerWrapper;

	private YouTubePlayerView playerView;
	private WebView webView;
	/**
	 * Set when the player initializes while the activity is paused, so that onResume loads the
	 * video instead; onResume always clears it.
	 */
	private boolean needLoadVideo;
	/**
	 * True between onPause and onResume; the init callback reads it to decide whether to load the
	 * video now or later.
	 */
	private boolean paused;
	private YouTubePlayer youtubePlayer;
	/**
	 * Reported through isClosed(); set once the activity fails its extras check or is finishing in
	 * onPause.
	 */
	private boolean isClosed;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isClosed = false;
		// The handler is bound to the main looper, so the player callbacks posted through this
		// wrapper run on the UI thread.
		handlerWrapper = new HandlerWrapper(this, new Handler(
				Looper.getMainLooper()), (ClosableEntity) this);

		// Inject all dependencies
		RoboGuice.injectMembers(this.getApplicationContext(), this);

		// testingHelper and interstitialController are only usable after the injectMembers call
		// above, so nothing that uses them may move ahead of it.
		setContentView(R.layout.youtube_episode_activity);
		testingHelper.test(TestPoint.Activity.ON_CREATE, this, savedInstanceState);

		videoId = getIntent().getStringExtra("EXTRA_VIDEO_ID");
		developerKey = YoutubeChannelActivity.loadYoutubeDeveloperKey(this);
		showAdBeforeVideo = getIntent().getBooleanExtra(
				EXTRA_NEED_TO_SHOW_AD_VIDEO, false);
		playerView = (YouTubePlayerView) findViewById(R.id.youtube_player);
		webView = (WebView) findViewById(R.id.youtube_web_view);

		// Send broadcast to Weream that says that we are going to play our own
		// video (in foreground)
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("com.mirabex.WEREAM.VideoActivity.StartAction"));

		// Without both values nothing can play, so the activity finishes here. The stop broadcast
		// pairs the start broadcast just sent.
		if (videoId == null || developerKey == null) {
			Toast.makeText(this, "Fail to get video id or developer key id",
					Toast.LENGTH_LONG).show();
			isClosed = true;
			webView.destroy();
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent("com.mirabex.WEREAM.VideoActivity.StopAction"));
			this.finish();
		} else {
			if (showAdBeforeVideo) {
				LogFactory.get().i(YoutubeEpisodeActivity.class,
						"need to show ad video");

				// Resets the flags before the ad starts, so a player that becomes ready later
				// loads the video unless onPause runs first.
				paused = false;
				needLoadVideo = false;

				AdInterstitialData pageMasterAdVideoData = interstitialController
						.prefs().loadPageMasterAdVideoData();
				// When no saved ad data exists, the ad is skipped and the video starts directly.
				if (pageMasterAdVideoData != null) {
					HashMap<String, Object> params = pageMasterAdVideoData
							.mapParameters();
					String siteId = pageMasterAdVideoData.getSiteId();
					String partnerId = pageMasterAdVideoData.getPartnerId();

					interstitialController.createInterstitial(
							YOUTUBE_PRE_ROLL_VIDEO_TAG, this, params,
							partnerId, siteId, new AdStatusListener() {
								@Override
								public int onStatusChanged(int status,
										Object... args) {

									// The listener returns 100 unless the status is 1, where it
									// returns 101; the ad controller receives this value.
									int result = 100;
									String internalErrorMessage = Status
											.print(status);

									// Statuses 2, 4 and 6 lead on to the video. Status 1, status 5
									// and any other value are only logged, so the video waits for
									// a later status.
									switch (status) {
									case 2:
										LogFactory
												.get()
												.i(InterstitialController.class,
														"Fail to receive Video Interstitial ("
																+ YOUTUBE_PRE_ROLL_VIDEO_TAG
																+ ")");
										startYoutubeVideo();
										break;
									case 4:
										LogFactory
												.get()
												.i(InterstitialController.class,
														internalErrorMessage
																+ ": Fail to show Video Interstitial at "
																+ YOUTUBE_PRE_ROLL_VIDEO_TAG);
										startYoutubeVideo();
										break;
									case 6:
										startYoutubeVideo();
										break;
									case 1:
										LogFactory
												.get()
												.i(InterstitialController.class,
														internalErrorMessage
																+ ": Video Interstitial "
																+ YOUTUBE_PRE_ROLL_VIDEO_TAG
																+ " received, display");
										result = 101;
										break;
									case 5:
										LogFactory
												.get()
												.i(InterstitialController.class,
														internalErrorMessage
																+ ": Ad Video Interstitial started at "
																+ YOUTUBE_PRE_ROLL_VIDEO_TAG);
										break;
									default:
										LogFactory
												.get()
												.i(InterstitialController.class,
														internalErrorMessage
																+ ": Video Interstitial "
																+ YOUTUBE_PRE_ROLL_VIDEO_TAG
																+ ", status does not processed");
										break;
									}

									return result;
								}
							});

				} else {
					LogFactory.get()
							.w(YoutubeEpisodeActivity.class,
									"There is no page master ad properties.");
					startYoutubeVideo();
				}
			} else {
				LogFactory.get().i(YoutubeEpisodeActivity.class,
						"No need to show ad video - show youtube video.");
				startYoutubeVideo();
			}
		}
	}

	@Override
	public boolean isClosed() {
		return isClosed;
	}

	/**
	 * The developer key initializes the native player view. The success and failure callbacks both
	 * hop onto the main thread through handlerWrapper before they touch fields or show UI.
	 */
	private void startYoutubeVideo() {
		LogFactory.get().i(YoutubeEpisodeActivity.class,
				"Show youtube video.");
		playerView.initialize(developerKey,
				new YouTubePlayer.OnInitializedListener() {
					@Override
					public void onInitializationSuccess(
							YouTubePlayer.Provider provider,
							final YouTubePlayer player,
							final boolean wasRestored) {

						handlerWrapper.post(new Runnable() {
							@Override
							public void run() {

								// The player is stored even when restored, so onPause and onResume
								// can pause, release or load through it.
								youtubePlayer = player;

								// A restored player already holds its video, so the id is only
								// loaded on a fresh initialization.
								if (!wasRestored) {
									youtubePlayer = player;

									// Play video if this activity was not
									// paused
									if (!paused) {
										youtubePlayer
												.loadVideo(videoId);
										needLoadVideo = false;
									} else
										needLoadVideo = true;
								}
							}
						});

					}

					@Override
					public void onInitializationFailure(
							YouTubePlayer.Provider provider,
							YouTubeInitializationResult result) {
						// On failure a generic error message box is shown, and the activity stays
						// open.
						handlerWrapper.post(new Runnable() {

							@Override
							public void run() {
								DialogUtils
										.showMessageBox(
												YoutubeEpisodeActivity.this,
												getString(R.string.youtube_common_error_message));
							}
						});

					}
				});

	}

	/**
	 * Hides the native player and plays the id in the web view instead, loading the YouTube /v/
	 * page with JavaScript and plugins enabled.
	 */
	private void playVideoInWebView(String videoId) {
		playerView.setVisibility(View.GONE);
		webView.setBackgroundColor(0x00000000); // needed for older devices
		webView.setVisibility(View.VISIBLE);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		String url = "http://www.youtube.com/v/" + videoId;

		webView.loadUrl(url);

	}

	@Override
	protected void onResume() {
		super.onResume();

		testingHelper.test(TestPoint.Activity.ON_RESUME, this);

		// The ad controller receives the application context on every resume.
		interstitialController.resume(getApplicationContext());

		paused = false;

		// Completes a load that was deferred because the player became ready while the activity
		// was paused. If the player is still null here, the flag is cleared anyway; the later init
		// callback then sees paused as false and loads the video itself.
		if (needLoadVideo) {
			needLoadVideo = false;

			if (youtubePlayer != null) {
				// Start playing video if we do not need to play pre roll
				youtubePlayer.loadVideo(videoId);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		
		paused = true;
		
		// The player is null until initialization succeeds and after release, so it is checked
		// before it is paused.
		if (youtubePlayer != null) {
			if (youtubePlayer.isPlaying()) {
				youtubePlayer.pause();
			}
		}

		
		// Full cleanup happens only when the activity is finishing; an ordinary pause keeps the
		// player so onResume can continue.
		if (this.isFinishing()){
			testingHelper.test(TestPoint.Activity.ON_PAUSE_FINISHING, this);

			isClosed = true;
			
			// Release youtube player
			if (youtubePlayer != null) {
				youtubePlayer.release();
				// Clearing the reference keeps onResume and later pauses from calling a released
				// player.
				youtubePlayer = null;
			}
			
			webView.stopLoading();
			webView.destroy();
			
			// Notify that our own video playback has stopped
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent("com.mirabex.WEREAM.VideoActivity.StopAction"));
			
		}
		else{
			testingHelper.test(TestPoint.Activity.ON_PAUSE, this);
		}

	}

	@Override
	protected void onDestroy() {
		testingHelper.test(TestPoint.Activity.ON_DESTROY, this);
		super.onDestroy();
	}

}
