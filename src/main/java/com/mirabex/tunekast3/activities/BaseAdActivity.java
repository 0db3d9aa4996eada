/*
 * Runs an activity's ads on top of BaseActivity: a periodic banner refresh, image interstitial
 * requests, and a video interstitial shown after the app comes back from a long stay in the
 * background. Subclasses supply the banner view, its container and its request properties through
 * three hooks; these return null here, which turns banner handling off. The activity lifecycle
 * callbacks start and stop the banner Timer, the metadata receiver and the ad view. Go-background
 * and go-foreground events drive a usage session and the resume splash. The video ad outcome and
 * the splash delay race each other, and four flags guarded by the activity's monitor decide which
 * of them reports the result.
 */
package com.mirabex.tunekast3.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.admarvel.android.ads.AdMarvelView;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.controllers.ObjectManager;
import com.mirabex.tunekast3.controllers.ObjectManagerHelper;
import com.mirabex.tunekast3.models.AdInterstitialData;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.TestPoint;
import com.mirabex.tunekast3.ui.UiManager;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.GoogleAnalytics;
import com.mirabex.tunekast3.utils.StationLoaderHelper;
import com.mirabex.tunekast3.utils.ads.AdLoggerHelper;
import com.mirabex.tunekast3.utils.ads.AdMarvelBannerRequest;
import com.mirabex.tunekast3.utils.ads.AdMarvelRequestController;
import com.mirabex.tunekast3.utils.ads.AdMetadataReceiver;
import com.mirabex.tunekast3.utils.ads.AdStatusListener;
import com.mirabex.tunekast3.utils.ads.AdSyncController;
import com.mirabex.tunekast3.utils.ads.InterstitialController;
import com.mirabex.tunekast3.utils.ads.Status;
import com.mirabex.tunekast3.utils.ads.WithInterstitialRequest;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseAdActivity extends BaseActivity implements WithInterstitialRequest {

	/**
	 * Milliseconds before the first banner request after onResume; later requests follow the poll
	 * period.
	 */
	public static final int REQUEST_BANNER_ON_RESUME_DELAY = 5000;


	protected AdLoggerHelper logger;

	/**
	 * Milliseconds after going to the background or foreground before the session is ended, and it
	 * ends only if the player is stopped by then.
	 */
	public static final long DELEAY_BEFORE_STOP_SESSION = 10000L;
	public static final int SHOW_RESUME_SPLASH_TIME = 3000;
	/**
	 * Milliseconds between opening the resume splash and reporting the video ad outcome.
	 */
	public static final int START_VIDEO_AD_DELAY = 2000;

	public static final String SHARED_LAST_CALLED_INTERSTITIAL_TIMER_FLAG = "LAST_CALLED_INTERSTITIAL_TIMER_FLAG";

	/**
	 * Values that getPlayingState returns, saved under the per-activity play-state preference key
	 * when a video ad is displayed.
	 */
	public static final int IS_RADIO_PLAY = 0;
	public static final int IS_EPISODE_PLAY = 1;
	public static final int IS_STOPPED_PLAY = 2;


	@Inject
	protected AdMarvelRequestController adMarvelRequestController;
	@Inject
	protected InterstitialController interstitialController;

	@Inject
	protected UiCalculations uiCalculations;

	@Inject
	protected AudioServiceController audioServiceController;

	@Inject
	protected AdSyncController adSyncController;
	@Inject
	protected UiManager uiManager;

	/**
	 * True between startSession and stopSession, so comScoreHelper and the start event are not
	 * triggered twice for one session.
	 */
	private boolean sessionInActive = false;

	/**
	 * Built once by createAdBannerProperties for sizing and the poll period; while the hook
	 * returns null this stays null and is rebuilt on the next use.
	 */
	protected AdRequestProperties requestPropertiesCache;

	/**
	 * Only one banner Timer exists at a time, because startAdBannerTimer cancels the old one
	 * before creating a new one.
	 */
	protected Timer adBannerTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger = new AdLoggerHelper(getClass());

		// Hooks ad metadata broadcasts to this activity's broadcast adapter; the receiver itself
		// is started in onResume and stopped in onPause.
		adSyncController.registerMetadataReceiverForActivity(broadcastGroupAdapter);
	}

	@Override
	protected void onLoad() {

		stateController.load();

		// Only the call's effect on the stored go-background time is used; the returned value is
		// dropped.
		interstitialController.prefs().getGoBackgroundTimeAndRemove();
		// Session start is posted, not run inline, so it happens after onLoad returns, on the
		// thread handlerWrapper serves.
		handlerWrapper.post(new Runnable() {
			@Override
			public void run() {
				startSession();
			}
		});

	}

	@Override
	protected void onRestore() {
		stateController.load();

		// Prepares objects for the restore path through ObjectManagerHelper with the storage DAO,
		// after the state reload above.
		ObjectManagerHelper.Builder.create(this, objectManager, ObjectManager.Initializer.RESTORE_BASE_ACTIVITY).setStorageDAO(storageDAO).prepareAll();
	}

	@Override
	protected void onSave() {

		stateController.save();

	}

	@Override
	public void onGoBackground() {
		super.onGoBackground();
		// Arms a stop-session check: if audio is still stopped 10 s from now, the session ends.
		createStopSessionTimer();
		// Read back by isItTimeForAdVideoAfterBackground to measure how long the app stayed away.
		interstitialController.prefs().saveGoBackgroundTime();
		MirabexAppUtils.setRadioInBackground(this, audioServiceController.isRadioPlaying());
		testingHelper.test(TestPoint.BaseAdActivityTest.GO_BACKGROUND, this);
	}

	private Timer sessionTimer;

	/**
	 * Cancelling the Timer also ends its thread; setting the field to null lets the next create
	 * start fresh.
	 */
	private void cancelSessionTimer() {
		if (sessionTimer != null) {
			sessionTimer.cancel();
			sessionTimer = null;
		}
	}

	/**
	 * Replaces any pending stop-session timer, so only the latest background or foreground event
	 * counts.
	 */
	private void createStopSessionTimer() {
		cancelSessionTimer();
		sessionTimer = new Timer("Stop session Timer");
		sessionTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer thread only posts; the player check and stopSession run on
				// handlerWrapper's thread.
				handlerWrapper.post(new Runnable() {
					@Override
					public void run() {
						if (isPlayerStopped()) {
							stopSession();
						}
					}
				});
			}
		}, DELEAY_BEFORE_STOP_SESSION);
	}

	/**
	 * Cancels any pending stop so the session continues; the analytics event and onUxActive fire
	 * only when the session goes from inactive to active.
	 */
	private void startSession() {
		cancelSessionTimer();

		if (!sessionInActive) {
			sessionInActive = true;
			GoogleAnalytics.sendEvent(this, "appStartFg2");
			comScoreHelper.onUxActive();
		}
	}

	private void stopSession() {

		if (sessionInActive) {
			sessionInActive = false;
			comScoreHelper.onUxInactive();
		}
	}

	/**
	 * Each ad metadata broadcast restarts the banner timer with zero delay, so a banner is
	 * requested at once and polling resumes from that point; the adSync value appears only in the
	 * tag.
	 */
	protected AdMetadataReceiver adMetadataReceiver = new AdMetadataReceiver() {
		@Override
		public void onAdMetadata() {
			String adSync = adSyncController.getAdSync();
			logger.i(getMyName() + ", AdSync: for metadata=" + adSync);
			startAdBannerTimer(0, "AdSync="+adSync);
		}
	};

	protected AdMetadataReceiver getAdMetadataReceiver() {
		return adMetadataReceiver;
	}

	/**
	 * Builds an image interstitial from stored interstitial data and adds the adSync value to its
	 * targeting; status changes come back through onInterstitialStatusChanged.
	 */
	@Override
	public void requestAdInterstitial(String adSync, String tag) {
		AdInterstitialData data = interstitialController.prefs().loadAdInterstitialData();

		testingHelper.test(TestPoint.BaseAdActivityTest.REQUEST_INTERSTITIAL_CREATE_REQUEST, "Interstitial_" + getMyName(), this, data);

		if (data != null) {

			LogFactory.get().i(BaseAdActivity.class, "Request Image Interstitial at " + getMyName());

			// create target parameters
			HashMap<String, Object> targetParams = data.mapParameters();
			adSyncController.updateTargetParametersWihAdSync(targetParams, adSync,
				"RequestInterstitial for : " + getMyName());

			interstitialController.createInterstitial(
				"Interstitial_" + getMyName(),
				this,
				targetParams,
				data.getPartnerId(),
				data.getSiteId(),
				new AdStatusListener() {
					@Override
					public int onStatusChanged(int status, Object... args) {
						return onInterstitialStatusChanged(status, args);
					}
				}
			);

		} else {
			// With no stored data, no request is made and failure status 2 is reported locally,
			// which only logs.
			onInterstitialStatusChanged(2);
		}

	}

	/**
	 * Logs each image interstitial status; it returns 101 only for status 1, the received case,
	 * and 100 for every other status, and changes nothing else.
	 */
	protected int onInterstitialStatusChanged(int status, Object... args) {

		String message;
		int result = 100;


		switch (status) {
			case 1:
				message = Status.print(status) + ": Image Interstitial " + getMyName() + " received, display";
				result = 101;
				LogFactory.get().i(InterstitialController.class, message);
				break;

			case 6:
				message = Status.print(status) + ": Image Interstitial closed at " + getMyName();
				LogFactory.get().i(InterstitialController.class, message);

				break;

			case 2:
				message = Status.print(status) + ": Fail to get Image Interstitial at " + getMyName();
				result = 100;
				LogFactory.get().i(InterstitialController.class, message);
				break;
			case 4:
				message = Status.print(status) + ": Fail to show Image Interstitial at " + getMyName();
				result = 100;
				LogFactory.get().i(InterstitialController.class, message);
				break;
			case 5:
				message = Status.print(status) + ": Show Image Interstitial at " + getMyName();
				result = 100;
				LogFactory.get().i(InterstitialController.class, message);
				break;
			default:
				message = Status.print(status) + ": Image Interstitial" + getMyName() + ", status does not processed";
				result = 100;
				LogFactory.get().i(InterstitialController.class, message);
				break;
		}

		return result;
	}

	protected void initializeAdBanner() {

		AdRequestProperties properties = getAdBannerProperties(true);

		if (properties != null && getAdBannerContainer() != null && getAdMarvelView() != null) {


			int adWidth;
			int adHeight;

			// Width spans the screen and height keeps the ad's ratio. For a 320 by 50 ad on a
			// 1080-pixel screen, the ratio is 0.15625 and the height is 168 after truncation.
			if (properties.getWidth() > 0 && properties.getHeight() > 0) {

				float aspectRatio = properties.getHeight() / (float) properties.getWidth();
				adWidth = uiCalculations.getScreenWidth();
				adHeight = (int) (uiCalculations.getScreenWidth() * aspectRatio);
			} else {
				// Without a usable size, the container uses MATCH_PARENT width (-1) and
				// WRAP_CONTENT height (-2).
				adWidth = -1;
				adHeight = -2;
			}

			// set container height and width
			ViewGroup.LayoutParams params = getAdBannerContainer().getLayoutParams();
			params.width = adWidth;
			params.height = adHeight;
			getAdBannerContainer().setLayoutParams(params);

			// set banner size inside container
			getAdMarvelView().getLayoutParams().width = -1;
			getAdMarvelView().getLayoutParams().height = -1;

			// Testing aid: random background colours and a 3-pixel margin make the bounds of the
			// container and the view visible.
			if (testingHelper.isEnabled(TestingHelper.FEATURE_COLORIZE_ADS)) {
				getAdBannerContainer().setBackgroundDrawable(new ColorDrawable(testingHelper.getRandomColor()));

				params = getAdMarvelView().getLayoutParams();

				if (params instanceof RelativeLayout.LayoutParams) {

					int borderSize = 3;
					((RelativeLayout.LayoutParams) params).setMargins(borderSize, borderSize, borderSize, borderSize);
				}

				getAdMarvelView().setBackgroundDrawable(new ColorDrawable(testingHelper.getRandomColor()));
			}

		}
	}


	/**
	 * Shows the banner container when an ad arrives and hides it on failure, so an empty container
	 * takes no space; runOnUiThread is used because view changes must run on the UI thread.
	 */
	protected AdMarvelView.AdMarvelViewListener getAdBannerListener() {

		final Runnable onReceiveAd = new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getAdBannerContainer().setVisibility(View.VISIBLE);
					}
				});
			}
		};


		final Runnable onFaledReceiveAd = new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getAdBannerContainer().setVisibility(View.GONE);
					}
				});
			}
		};

		AdMarvelView.AdMarvelViewListener listener = adMarvelFactory.createAdViewListener(onReceiveAd, onFaledReceiveAd, getClass().getSimpleName());
		return listener;

	}

	/**
	 * With cache true, the first non-null result is kept in requestPropertiesCache; with cache
	 * false, a fresh object is built on every call.
	 */
	private AdRequestProperties getAdBannerProperties(boolean cache) {

		AdRequestProperties result;

		if (cache) {
			if (requestPropertiesCache == null) {
				requestPropertiesCache = createAdBannerProperties();
			}

			result = requestPropertiesCache;
		} else {
			result = createAdBannerProperties();
		}

		return result;

	}

	/**
	 * Subclass hook; with this null default, no banner is sized, requested or polled.
	 */
	protected AdRequestProperties createAdBannerProperties() {
		return null;
	}

	/**
	 * Subclass hook for the view that initializeAdBanner sizes and the banner listener shows or
	 * hides.
	 */
	protected ViewGroup getAdBannerContainer() {
		return null;
	}

	/**
	 * Subclass hook; when it returns null, initializeAdBanner and requestAdBanner do nothing and
	 * every lifecycle call on the view is skipped.
	 */
	protected AdMarvelView getAdMarvelView() {
		return null;
	}

	/**
	 * Called from the banner Timer's thread, so the work is posted to handlerWrapper; it adds
	 * ad-sync targeting and queues the request on adMarvelRequestController.
	 */
	protected void requestAdBanner(final String tag) {
		handlerWrapper.post(new Runnable() {
			@Override
			public void run() {
				// Uncached, so each request's parameters come from createAdBannerProperties at the
				// time of the request.
				AdRequestProperties properties = getAdBannerProperties(false);
				AdMarvelView adsView = getAdMarvelView();

				if (properties != null && adsView != null) {
					Map<String, Object> adParameters = properties.getParsedAdParameters();

					String adRequestMessage = "requestBanner for:" + getMyName() + ", from : " + tag;

					adSyncController.updateTargetParameters(adParameters, adRequestMessage);

					AdMarvelBannerRequest request = new AdMarvelBannerRequest(
						adRequestMessage,
						adParameters,
						properties.getPartnerId(),
						properties.getSiteId(),
						BaseAdActivity.this,
						getAdBannerListener(),
						adsView,
						handlerWrapper
					);

					adMarvelRequestController.addRequest(request);
				}
			}
		});

	}

	/**
	 * Poll time is in seconds. With a poll time of 30 and the 5000 ms resume delay, the first
	 * request goes out after 5 s and then every 30 s; a poll time of zero or less, or null
	 * properties, leaves no timer running.
	 */
	protected void startAdBannerTimer(long delay, final String tag) {

		stopAdBannerTimer();
		final AdRequestProperties properties = getAdBannerProperties(true);

		if (properties != null && properties.getPollTime() > 0) {
			adBannerTimer = new Timer(getClass().getSimpleName() + "_AdBannerTimer");
			// Fixed-rate scheduling makes late runs catch up in a burst.
			adBannerTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					requestAdBanner("banner timer from/" + tag);
				}
			}, delay, 1000L * properties.getPollTime());
		}
	}

	protected void stopAdBannerTimer() {
		if (adBannerTimer != null) {
			adBannerTimer.cancel();
			adBannerTimer = null;
		}
	}

	protected String getMyName() {
		return getClass().getSimpleName();
	}

	/**
	 * Raw service states 0 and 3 both count as stopped.
	 */
	protected boolean isPlayerStopped() {
		int state = audioServiceController.getRawAudioServiceState();
		return state == 0
			|| state == 3;
	}

	/**
	 * Resets the four video-ad flags for a new return from the background; it locks the same
	 * monitor as the splash runnable and onAdRequestStatusChanged.
	 */
	private synchronized void clearAdAudioWasPlayed() {
		videoAdPrepared = false;
		videoAdPrepareResult = false;
		resumeSplashClosed = false;
		videoAdCalled = false;
	}

	/**
	 * videoAdPrepared: an outcome arrived; videoAdPrepareResult: the outcome was a success;
	 * resumeSplashClosed: the splash delay ended; videoAdCalled: the joined outcome was already
	 * handled.
	 */
	private boolean videoAdPrepared;
	private boolean videoAdPrepareResult;
	private boolean resumeSplashClosed;
	private boolean videoAdCalled;

	/**
	 * Starts analytics once per process through a static flag, clears the once-displayed
	 * interstitial flag, resets the race flags and opens the resume splash. It then requests the
	 * video ad unless the app was started for an alarm or this is the first start.
	 */
	private void showAdVideoAfterBackground() {

		if (!GoogleAnalytics.isSessionStarted) {
			GoogleAnalytics.isSessionStarted = true;
			GoogleAnalytics.start(this);
		}

		interstitialController.prefs().adInterstitialOnceDisplayed().set(false);

		clearAdAudioWasPlayed();

		showResumeSplash();

		if (!stateController.isStartedForAlarm() && !StationLoaderHelper.isFirstStart(this)) {

			createAdVideoRequest();

			// After 2000 ms the splash counts as closed. If the ad outcome is already in and not
			// yet handled, it is replayed through onAdRequestStatusChanged as 1 or 2; otherwise
			// the later status callback sees resumeSplashClosed and marks the pair handled itself.
			handlerWrapper.postDelayed(new Runnable() {
				@Override
				public void run() {

					final boolean needsVideoAd;
					boolean canShowVideo = false;

					synchronized (BaseAdActivity.this) {
						resumeSplashClosed = true;

						if (!videoAdCalled && videoAdPrepared) {
							videoAdCalled = true;
							canShowVideo = videoAdPrepareResult;
							needsVideoAd = true;
						} else {
							needsVideoAd = false;
						}
					}

					testingHelper.test(TestPoint.BaseAdActivityTest.GO_FORAGROUND_AFTER_SPLASH, this, needsVideoAd);

					if (needsVideoAd) {
						if (canShowVideo) {
							onAdRequestStatusChanged(1);
						} else {
							onAdRequestStatusChanged(2);
						}
					}

				}
			}, START_VIDEO_AD_DELAY);
		}
	}

	/**
	 * Time away is in whole seconds by integer division. Leaving at 1000 ms and returning at
	 * 126500 ms gives 125; with a restart delay of 120 the splash is needed, and a delay of zero
	 * or less turns the check off.
	 */
	private boolean isItTimeForAdVideoAfterBackground() {

		// if time tambacground more the Ad video Interstitial timeout , display splash
		long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
		long timeBackground = interstitialController.prefs().getGoBackgroundTimeAndRemove();
		long inBackground = (currentTimeMillis - timeBackground) /1000;
		long av_timeout_sec = interstitialController.prefs().adVideoRestartDelay().get();

		boolean needSplash = false;

		if (av_timeout_sec > 0) {
			if (inBackground >= av_timeout_sec) {
				needSplash = true;
			}
		}

		// The testing helper may override the decision.
		needSplash = testingHelper.prepareTestData(404, needSplash, av_timeout_sec, inBackground);

		LogFactory.get().i(MainActivity.class, "In background : " + inBackground +
			" ad video timeout : " + av_timeout_sec + ", need splash : " + needSplash);

		return needSplash;
	}

	/**
	 * Acts only when audio is paused or stopped, so returning while audio plays neither starts the
	 * session here nor shows the splash; stateController.clearOnResume runs before the time check.
	 */
	private void checkAdVideoAfterBackground() {

		if (audioServiceController.isPausedOrStopped()) {

			startSession();

			stateController.clearOnResume();

			if (isItTimeForAdVideoAfterBackground()) {
				showAdVideoAfterBackground();
			}
		}
	}

	@Override
	public void onGoForaground() {
		super.onGoForaground();
		testingHelper.test(TestPoint.BaseAdActivityTest.GO_FORAGROUND, this);
		MirabexAppUtils.resetRadioInBackground(this);

		// Armed again on return. startSession cancels it when audio is paused or stopped; when
		// audio plays, the check at 10 s finds the player running and leaves the session alone.
		createStopSessionTimer();

		// The check waits until the audio service is ready, because it reads the player state.
		audioServiceController.isReadyAsync(new Runnable() {
			@Override
			public void run() {
				checkAdVideoAfterBackground();
			}
		}, handlerWrapper);

	}

	private void showResumeSplash() {
		Intent intent = new Intent();
		intent.setClass(this, ResumeSplashActivity.class);
		intent.setPackage(getPackageName());
		startActivityForResult(intent, 111);
	}

	/**
	 * Raw states 0 and 3 are checked first; after that a playing radio outranks a playing episode,
	 * so with both running IS_RADIO_PLAY is returned.
	 */
	private int getPlayingState() {

		if ((audioServiceController.getRawAudioServiceState() == 3
			|| audioServiceController.getRawAudioServiceState() == 0)) {
			return IS_STOPPED_PLAY;
		} else if (!audioServiceController.isRadioStopped()) {
			return IS_RADIO_PLAY;
		} else if (!audioServiceController.isEpisodeStopped()) {
			return IS_EPISODE_PLAY;
		} else {
			return IS_STOPPED_PLAY;
		}
	}

	/**
	 * Site, partner and targeting come from the station profile's pre-roll video settings; with no
	 * profile, no request is made and failure status 2 is reported, which restarts the radio.
	 */
	private void createAdVideoRequest() {

		logger.i("Go foreground after long time and Request Video Interstitial (" + getMyName() + ")");

		StationProfile profile = dataManager.getStationProfile();

		if (profile != null) {

			String siteId = profile.getAdPrerollVideoSiteId();
			String partnerId = profile.getAdPrerollVideoPartnerId();

			String parameters = profile.getAdPrerollVideoParameters();

			Map<String, Object> targetParams = MirabexAppUtils.createMapFromAdParameters(parameters);

			logger.i("Create AdVideo Request for (" + getMyName() + ")" +
				" adParams : site :" + siteId + ", parthner: " + partnerId
				+ ", tareting : " + targetParams);

			interstitialController.createInterstitial(
				"adVideo_" + getMyName(),
				this,
				targetParams,
				partnerId,
				siteId,
				onAdRequestStatusChangedListener);

		} else {
			logger.e("Fail to get Station profile and data for adVideo request : " + getMyName());
			onAdRequestStatusChanged(2);
		}

	}


	/**
	 * Handles video interstitial statuses: 2 and 4 are failures, 1 is received, 5 is displayed, 6
	 * is closed. It returns 101 for 1 and 100 otherwise; failure and close both end with UI
	 * message 803 and playRadio.
	 */
	public int onAdRequestStatusChanged(int status, Object... args) {

		String message;

		int result = 100;

		switch (status) {
			case 2:
				message = "Fail to receive Video Interstitial (" + getMyName() + ")";

				// Failure resets the audio-ad, pre-roll and breaking-news state.
				stateController.setAudioAdPlayed(false);
				stateController.setPreRollAudioState(0);
				stateController.setBreakingNewsState(0);

				synchronized (this) {
					videoAdPrepared = true;
					videoAdPrepareResult = false;

					// Only when the splash delay has already ended does this failure complete the
					// pair and remove the play state saved in case 5.
					if (!videoAdCalled && resumeSplashClosed) {
						videoAdCalled = true;
						preferences.edit().remove("SHARED_WAS_PLAY_BUT_MANUALY_STOPPED" + getMyName()).commit();
					}
				}

				uiManager.receiveMessage(10, 803, null);
				audioServiceController.playRadio();

				LogFactory.get().i(InterstitialController.class, message);
				break;
			case 6:
				message = "Video Interstitial closed (" + getMyName() + ")";

				// Marks the video ad as shown in the interstitial prefs.
				interstitialController.prefs().showAdVideo().set();
				LogFactory.get().i(InterstitialController.class, message);

				uiManager.receiveMessage(10, 803, null);
				audioServiceController.playRadio();

				break;
			case 1:
				message = Status.print(status) + ": Video Interstitial " + getMyName() + " received, display";
				result = 101;

				// If the splash delay is still running, the flags wait for the delayed runnable to
				// replay this success.
				synchronized (this) {
					videoAdPrepared = true;
					videoAdPrepareResult = true;

					if (!videoAdCalled && resumeSplashClosed) {
						videoAdCalled = true;
					}
				}

				uiManager.receiveMessage(10, 802, null);
				LogFactory.get().i(InterstitialController.class, message);
				break;
			case 4:
				message = Status.print(status) + ": Fail to show Video Interstitial at " + getMyName();

				stateController.setAudioAdPlayed(false);
				stateController.setPreRollAudioState(0);
				stateController.setBreakingNewsState(0);

				synchronized (this) {
					videoAdPrepared = true;
					videoAdPrepareResult = false;

					if (!videoAdCalled && resumeSplashClosed) {
						videoAdCalled = true;
						preferences.edit().remove("SHARED_WAS_PLAY_BUT_MANUALY_STOPPED" + getMyName()).commit();
					}
				}

				uiManager.receiveMessage(10, 803, null);
				audioServiceController.playRadio();

				LogFactory.get().i(InterstitialController.class, message);
				break;

			case 5:
				message = Status.print(status) + ": Video Interstitial displayed for :  " + getMyName();

				stateController.setAudioAdPlayed(true);
				stateController.setPreRollAudioState(0);
				stateController.setBreakingNewsState(0);

				// Saves what was playing (radio, episode or stopped) for this activity before
				// pausing both players; resumeSound removes it.
				preferences.edit().putInt("SHARED_WAS_PLAY_BUT_MANUALY_STOPPED" + getMyName(), getPlayingState()).commit();

				if (!audioServiceController.isRadioStopped()) {
					audioServiceController.pauseRadio();
				}

				if (!audioServiceController.isEpisodeStopped()) {
					audioServiceController.pauseEpisode();
				}

				LogFactory.get().i(InterstitialController.class, message);
				break;
			default:
				message = Status.print(status) + ": Video Interstitial " + getMyName() + ", status does not processed";
				LogFactory.get().i(InterstitialController.class, message);
				break;
		}

		return result;
	}

	/**
	 * Routes video interstitial callbacks to onAdRequestStatusChanged.
	 */
	private AdStatusListener onAdRequestStatusChangedListener =
		new AdStatusListener() {
			@Override
			public int onStatusChanged(int status, Object... args) {
				return onAdRequestStatusChanged(status);
			}

		};

	/**
	 * resume() runs both halves: the interstitial resume for this activity, then removal of the
	 * saved play state.
	 */
	protected void resumeNotSound() {
		interstitialController.resume(this);
	}

	protected void resumeSound() {
		preferences.edit().remove("SHARED_WAS_PLAY_BUT_MANUALY_STOPPED" + getMyName()).commit();
	}

	protected void resume() {
		resumeNotSound();
		resumeSound();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Makes this activity the interstitial target before resume(), then starts metadata
		// reception and banner polling.
		interstitialController.setCurrentActivity(this);
		resume();

		adSyncController.startMetadataReceiver(broadcastGroupAdapter, getAdMetadataReceiver(), getMyName() + ", resume");

		// resume banner container
		if (getAdMarvelView() != null) {
			getAdMarvelView().resume(this);
		}
		// start timer
		startAdBannerTimer(REQUEST_BANNER_ON_RESUME_DELAY, "resume");

		uiManager.receiveAll(0, 301, null);

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Mirrors onResume: metadata reception, queued requests, the banner timer and the view are
		// stopped, so no banner work runs while paused.
		adSyncController.stopMetadataReceier(getAdMetadataReceiver());

		adMarvelRequestController.onPause();

		stopAdBannerTimer();

		if (getAdMarvelView() != null) {
			getAdMarvelView().pause(this);
		}
		uiManager.receiveAll(0, 300, null);

	}

	@Override
	protected void onStart() {
		super.onStart();

		// The ad view follows the activity's start, stop and destroy callbacks when a subclass
		// supplies one.
		if (getAdMarvelView() != null) {
			getAdMarvelView().start(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (getAdMarvelView() != null) {
			getAdMarvelView().stop(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (getAdMarvelView() != null) {
			getAdMarvelView().destroy();
		}
	}


}
