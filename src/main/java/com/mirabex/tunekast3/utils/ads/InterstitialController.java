/*
 * Loads, shows and closes AdMarvel interstitial ads as a Guice singleton managed object, reporting
 * each stage to the caller's AdStatusListener as a numeric status. initialize must run first,
 * since it creates the logger, injects the preference, state and testing members and starts the
 * SDK. Pending requests wait in a FIFO queue, and each SDK load or fail callback takes the oldest
 * entry, so results are matched to requests only by order; ads that are shown move to a second
 * FIFO queue that each close report drains. A poll timer counts down an interval from
 * InterstitialPreferences and then asks the current WithInterstitialRequest screen for an ad. A
 * separate one-shot timer, started by callers, reports a close and tries to upload recent logs if
 * no ad activity launches within 45 seconds.
 */
package com.mirabex.tunekast3.utils.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.mirabex.tunekast3.controllers.ObjectManager;
import com.mirabex.tunekast3.controllers.StateController;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.parsers.UploadAudioResultParser;
import com.mirabex.tunekast3.test.TestPoint;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.Config;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.Pair;
import com.mirabex.tunekast3.utils.preferences.InterstitialPreferences;
import com.axhive.logging.LogFactory;
import com.axhive.logging.SaveLastLogger;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.RoboGuice;

/**
 * Guice keeps one instance, so the queues, timers and flags below are shared by every screen that
 * injects it.
 */
@Singleton
public class InterstitialController implements ObjectManager.ManagedObject {
    /**
     * Delay in milliseconds before the one-shot timer from startAdditionalInterstitialTimer fires,
     * 45 seconds.
     */
    private static final int ADDITONAL_TIMER_DELAY = 45000;

    public static final int TESTING_AD_LIB_AD_MARVEL = 0;

    public static final int TESTING_AD_LIB_MILLENIAL = 1;

    /**
     * In POLL_NOT_STARTED the next tick reloads the interval from adInterstitialPool; in
     * POLL_WAIT_AND_REQUEST each tick lowers pollDelay by 2000 ms until a request is due.
     */
    private static final int POLL_NOT_STARTED = 0;
    private static final int POLL_WAIT_AND_REQUEST = 1;

    /**
     * Holders whose load is still pending, oldest first; every SDK load or fail callback takes
     * element 0, so holders must be added in the order their requests are sent.
     */
    private ArrayList<InterstitialControllerAdHolder> intersititalRequestQueue = new ArrayList<InterstitialControllerAdHolder>();
    /**
     * Holders whose ad was displayed, oldest first; each reportClosed call takes element 0 and
     * sends it the close status.
     */
    private ArrayList<InterstitialControllerAdHolder> intersititalCloseQueue = new ArrayList<InterstitialControllerAdHolder>();

    private boolean initialized;
    /**
     * Screen that gets the ad request when the poll countdown ends; while null, the request is
     * only recorded in preferences.
     */
    private WithInterstitialRequest activity;
    private Timer pollTimer = null;
    private int pollState;
    /**
     * Milliseconds left before the next poll request; the timer task lowers it by 2000 on each
     * tick.
     */
    private long pollDelay;
    private Context appContext;
    private AdLoggerHelper logger;

    private Timer autoCloseTimer = null;

    /**
     * Chosen when the poll starts and consumed once: the first countdown that runs out is then
     * passed without a request.
     */
    private boolean skipNextInterstitialCall;

    /**
     * Created in initialize and shared by every interstitial from createInterstitial, so its
     * interstitialActivity field holds only the most recently launched ad activity.
     */
    private InterstitialListener listener;

    @Inject
    private InterstitialPreferences interstitialPreferences;
    @Inject
    private StateController stateController;
    @Inject
    private LocationProvider locationProvider;

    @Inject
    private TestingHelper testingHelper;

    @Inject
    private DataManager dataManager;

    @Inject
    private MirabexHttpUtils mirabexHttpUtils;

    @Inject
    private Config config;

    @Override
    public void configure(Context context, Object settings) {

    }

    /**
     * Acts only for the RESTORE_BASE_ACTIVITY and ON_CREATE init methods, and only once until
     * dispose clears initialized; a repeat call only records the testing point with true.
     */
    @Override
    public void initialize(Context context, int initMethod) {
        if ((initMethod == ObjectManager.Initializer.RESTORE_BASE_ACTIVITY) || (initMethod == ObjectManager.Initializer.ON_CREATE)) {
            if (!initialized) {

                initialized = true;

                appContext = context.getApplicationContext();

                logger = new AdLoggerHelper(InterstitialController.class);
                // Members must be injected before testingHelper and config are used below; until
                // then those fields are null.
                RoboGuice.injectMembers(appContext, this);

                intersititalRequestQueue.clear();
                intersititalCloseQueue.clear();

                listener = new InterstitialListener(appContext);
                testingHelper.test(TestPoint.Interstitial.INITIALIZE_INTERSTITIAL_CONTROLLER, initMethod, false);
                logger.i("Initialize AdMarvel");

                String adColonyProperty = config.getProperty("adColonyEnabled");
                boolean useAdColony = false;

                // AdColony is on only when the property equals "true" ignoring case; any other
                // value, or none, leaves it off.
                if (!TextUtils.isEmpty(adColonyProperty) && Boolean.TRUE.toString().equalsIgnoreCase(adColonyProperty)) {
                    useAdColony = true;
                }

                Map<AdMarvelUtils.SDKAdNetwork, String> publisherID = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
                if (useAdColony) {
                    String adColonyVersion = config.getProperty("adColonyAppVersion");
                    String adColonyAppId = config.getProperty("adColonyAppId");
                    String adColonyZoneId = config.getProperty("adColonyZoneId");

                    // Missing values are only logged; the joined string is still registered, so
                    // for example version 1.0, app id A and zone id Z give "1.0|A|Z".
                    if (TextUtils.isEmpty(adColonyVersion) || TextUtils.isEmpty(adColonyAppId) || TextUtils.isEmpty(adColonyZoneId)) {
                        logger.e("AdColonyParamsIsEmpty!");
                    }

                    String adColonyInitialParams = adColonyVersion + "|" + adColonyAppId + "|" + adColonyZoneId;
                    logger.i("Params to start adColony:" + adColonyInitialParams);
                    publisherID.put(AdMarvelUtils.SDKAdNetwork.ADCOLONY, adColonyInitialParams);
                }
                // The SDK is started only from an Activity; with any other context only the
                // controller's own fields are set up here.
                if (context instanceof Activity) {
                    AdMarvelUtils.enableLogging(true);
                    AdMarvelUtils.enableLogDump();
                    AdMarvelUtils.initialize((Activity) context, publisherID);
                }
                initialized = true;
            } else {
                testingHelper.test(TestPoint.Interstitial.INITIALIZE_INTERSTITIAL_CONTROLLER, initMethod, true);
            }
        }
    }

    @Override
    public int getName() {
        return ObjectManager.Names.INTERSTITIAL_CONTROLLER;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Used by the poll logic for every interval and skip setting it reads.
     */
    public InterstitialPreferences prefs() {
        return interstitialPreferences;
    }

    // --------------------------------------------------------------------------
    // preparing interstitial
    //

    public synchronized void createInterstitial(String key, Activity activity, Map<String, Object> extras, String partnerId, String siteId,
                                                AdStatusListener callBack) {

        // The method is synchronized on the controller, the same lock the listener callbacks take,
        // so a callback cannot remove from the request queue while a holder is being added.
        testingHelper.test(TestPoint.Interstitial.CREATE_INTERSTITIAL, MirabexAppUtils.isShowingAd(), key, partnerId, siteId, extras);


        // While an ad is on screen no request is made and the callback gets status 2 right away,
        // the same code the fail callback sends.
        if (MirabexAppUtils.isShowingAd()) {
            logger.i("Already showing ad " + key);
            callBack.onStatusChanged(2);
        } else {
            logger.i("Creating ad request for : " + key);

            AdMarvelInterstitialAds interstitial = new AdMarvelInterstitialAds(activity, -1, 0, Color.BLACK, 0);
            final InterstitialRequestInfo request = new InterstitialRequestInfo(key, extras, partnerId, siteId);

            InterstitialControllerAdHolder holder = new InterstitialControllerAdHolder();

            // Set auto scaling and click redirection for the interstitial.
            interstitial.setEnableClickRedirect(true);
            interstitial.setEnableAutoScaling(true);

            holder.interstitial = interstitial;
            holder.caller = activity;
            holder.key = request.key;
            holder.onRequestComplete = callBack;

            // The holder is queued before the request is sent, so the callback for this request
            // finds it in the queue.
            intersititalRequestQueue.add(holder);
            interstitial.setListener(listener);

            logger.i("Request interstitial. Name : " + key + ", partnerId : " + request.partnerId + ", siteId : " + request.siteId
                    + " params : " + request.targetParams);

            Location localCurrentLocation = null;

            // Add geolocation if it's avilbale.
            if (locationProvider != null) {
                localCurrentLocation = locationProvider.getLastLocation();
            }

            // Coordinates are formatted with Locale.US so the decimal separator is a dot, e.g.
            // 51.5 and -0.12 become "51.500000,-0.120000"; the Location itself also goes in under
            // LOCATION_OBJECT.
            if (localCurrentLocation != null) {
                request.targetParams.put("GEOLOCATION", String.format(Locale.US, "%f,%f",
                        localCurrentLocation.getLatitude(), localCurrentLocation.getLongitude()));

                request.targetParams.put("LOCATION_OBJECT", localCurrentLocation);
            }

            testingHelper.test(TestPoint.Interstitial.CALL_REQUEST_NEW_INTERSTITIAL, request);

            // The outcome comes back through InterstitialListener, which pairs it with the oldest
            // queued holder.
            interstitial.requestNewInterstitialAd(activity, request.targetParams, request.partnerId, request.siteId);
        }

    }

    // --------------------------------------------------------------------------
    // Additional interstitial, just for close.
    //
    public void startAdditionalInterstitialTimer(final Context context, final HandlerWrapper handler) {
        // Any earlier one-shot timer is cancelled first, so only the latest call can fire;
        // onAdmarvelActivityLaunched cancels it when an ad activity opens in time.
        synchronized (this) {
            cancelAdditionalInterstitialTimer();
            autoCloseTimer = new Timer();
            autoCloseTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    String logTxt = null;
                    String stationLogUrl = null;
                    Log.i(InterstitialController.class.getSimpleName(), "Run additonal autoCloseTimer");

                    try {
                        // Only a SaveLastLogger supplies recent log text; with another logger, or
                        // on any error, logTxt stays null and no upload follows.
                        com.axhive.logging.Log l = LogFactory.getBy(LogFactory.LogNames.SAVE_LAST);
                        if ((l != null) && (l instanceof SaveLastLogger)) {
                            logTxt = ((SaveLastLogger) l).getLastLogs();
                        }

                    } catch (Throwable t) {
                        logger.e("Get last logs from additional autoCloseTimer", t);
                    }

                    // The close report runs on the handler's thread while the upload below starts
                    // from the timer thread; with an empty close queue reportClosed only logs.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            reportClosed("resune", context);
                        }
                    });

                    // Try to send log to sever.
                    if (dataManager.getStationProfile() != null) {
                        stationLogUrl = dataManager.getStationProfile().getAppLogUrl();
                    }

                    // Logs are sent only when the station profile gives an app log URL and there
                    // is log text.
                    if (!TextUtils.isEmpty(stationLogUrl) && !TextUtils.isEmpty(logTxt)) {

                        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                        Pair<String, String> p = new Pair<String, String>("log_type", "app");
                        params.add(p);

                        // The text is sent Base64-encoded without line breaks as the "log_file"
                        // field with log_type=app; both outcomes are only logged.
                        String encodedStr = Base64.encodeToString(logTxt.getBytes(), Base64.NO_WRAP);

                        mirabexHttpUtils.uploadString(stationLogUrl, params, encodedStr, "log_file", handler,
                                new RunnableWithParams<UploadAudioResultParser.UploadAudioResult>() {

                                    @Override
                                    public void run() {
                                        logger.i("Send logs result : (" + getParam().getResultCode() + ") " + getParam().getResultDescription());
                                    }
                                }, new Runnable() {

                                    @Override
                                    public void run() {
                                        logger.i("Fail to send last logs");
                                    }
                                });
                    }
                }
            }, ADDITONAL_TIMER_DELAY);
        }
    }

    /**
     * Takes no lock itself; the callers shown here hold the controller lock when they call it.
     */
    public void cancelAdditionalInterstitialTimer() {
        if (autoCloseTimer != null) {
            autoCloseTimer.cancel();
            autoCloseTimer = null;
        }
    }

    /**
     * Treats a resume as the end of the oldest displayed ad, so a queued holder gets its close
     * status.
     */
    public void resume(Context ctx) {
        reportClosed("resume", ctx);
    }

    public void setCurrentActivity(WithInterstitialRequest activity) {
        testingHelper.test(TestPoint.Interstitial.ACTIVITY_CHANGED, this.activity, activity);
        this.activity = activity;
    }

    /**
     * Starts a forced, non-background poll only when no poll timer exists; a countdown already
     * running is left alone.
     */
    public void startPollIfNotRun() {
        testingHelper.test(TestPoint.Interstitial.POLL_START_TIMER_IF_NO, pollTimer, pollState, pollDelay, false, true, prefs());

        if (pollTimer == null) {
            startPollTimer(false, true);
        }
    }

    /**
     * Restarts the poll: the old timer is stopped, an interval and skip flag are chosen from
     * preferences, and a timer ticking every 2000 ms counts the interval down.
     */
    public void startPollTimer(final boolean isFromBackground, final boolean forcePool) {
        logger.i("Maybe start pooling? from background : " + isFromBackground + ", force : " + forcePool);

        testingHelper.test(TestPoint.Interstitial.POLL_PRE_START_TIMER, pollTimer, pollState, pollDelay, isFromBackground, forcePool, prefs());

        stopPollTimer();

        boolean useDelayAfterStart, skipFirstStart;
        boolean skipBackground = prefs().skipInterstitialAfterBackground().isIt();
        boolean hasDisplayedVideo;
        String pollRecord = "";
        // time to wati to call advertisement services.
        long pollInterval;

        // starts on routine
        skipFirstStart = prefs().skipInterstitialAfterVideo().isIt();
        useDelayAfterStart = false;

        hasDisplayedVideo = prefs().showAdVideo().isIt();
        // Set by requestAdInterstitial on the first request; after that a zero or negative
        // interval no longer falls back and polling stays stopped.
        final boolean adInterstitialOnceDisplayed = (Boolean)prefs().adInterstitialOnceDisplayed().get();

        // check if first lauch after start, or call was just schedules -
        // don't make it first after actually launced interstitial
        if (isFromBackground) {
            // After background the pool interval is used, and the skip flag follows
            // skipInterstitialAfterBackground.
            useDelayAfterStart = true;
            skipNextInterstitialCall = skipBackground;
            pollRecord += "will " + (skipNextInterstitialCall ? "skip" : "show") + " next Ad after background. ";
        } else {
            // On a normal start the first due request is skipped only when the video setting and
            // the skip-after-video setting are both on.
            skipNextInterstitialCall = (hasDisplayedVideo && skipFirstStart);

            pollRecord += (hasDisplayedVideo ? "Was video. " : "No video. ");
            pollRecord += (skipFirstStart ? "Skip first start. " : "Not first start - play");
        }

        // Example: not forced, not from background and a show delay of 30 gives pollInterval 30000
        // ms; when forced or from background the pool value is used as stored, without scaling.
        if (forcePool || useDelayAfterStart) {
            // interval used for forcing the starts of pooling - can be
            // set to the
            // very small value
            pollInterval = (Long)prefs().adInterstitialPool().get();

        } else {
            // - use delay timer - - must count interval between calls
            // =)
            pollInterval = ((Long)prefs().adInterstitialShowDelay().get()) * 1000; // actually
            // delay
            // is
            // set
            // in
            // seconds,
            // and
            // we
            // need
            // msec.
        }

        // Before any request has been made, a zero or negative interval falls back to the show
        // delay.
        if ((pollInterval <= 0) && !adInterstitialOnceDisplayed) {
            // fallback to show delay.
            pollInterval = ((Long)prefs().adInterstitialShowDelay().get()) * 1000; // actually delay is set in seconds,
            // and we need msec.
        }

        pollDelay = pollInterval;

        testingHelper.test(TestPoint.Interstitial.POLL_CAN_START_TIMER, pollState, pollDelay, isFromBackground, forcePool, prefs());

        // With a zero or negative interval a timer still starts if no request was made yet: the
        // first tick drops pollDelay to 500 or less and requests an ad about 2 seconds in.
        if ((pollInterval > 0) || !adInterstitialOnceDisplayed) {

            pollRecord += (useDelayAfterStart ? "Use poll = " : "Use delay =") + pollInterval;

            logger.i("Timer: Start autoCloseTimer For : " + pollRecord);

            pollState = POLL_WAIT_AND_REQUEST;

            testingHelper.test(TestPoint.Interstitial.POLL_START_TIMER, pollState, pollDelay, isFromBackground, forcePool, prefs());

            pollTimer = new Timer("InterstitialPollTimer");

            // First tick after 2000 ms, then one every 2000 ms on the timer's own thread.
            pollTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    switch (pollState) {
                        case POLL_NOT_STARTED:
                            logger.i("Start pooling");
                            // Reached on the tick after a request; the countdown restarts from the
                            // pool value, so the show delay only drives the first cycle after a
                            // restart.
                            long newPollInterval = (Long)prefs().adInterstitialPool().get();

                            // Do not poll to check if disabled in settings
                            if (newPollInterval <= 0) {
                                testingHelper.test(TestPoint.Interstitial.POLL_TIMER_STATE_NOT_STARTED, newPollInterval, pollState, pollDelay, prefs());
                                // Cancelling from inside the task is allowed; this tick ends and
                                // no further ticks run.
                                stopPollTimer();
                                break;
                            }

                            pollState = POLL_WAIT_AND_REQUEST;

                            // Check, if new time of pooling is set somehow?
                            pollDelay = newPollInterval;
                            testingHelper.test(TestPoint.Interstitial.POLL_TIMER_STATE_NOT_STARTED, newPollInterval, pollState, pollDelay, prefs());

                            break;

                        case POLL_WAIT_AND_REQUEST:
                            // Example: pollDelay 10000 becomes 8000, 6000, 4000, 2000 and 0 on the
                            // ticks at 2 to 10 seconds, so the request goes out on the fifth tick;
                            // the 500 margin also catches values such as 2500, which reach 500.
                            pollDelay -= 2000;
                            logger.i("Timer: " + pollDelay + " before call!");
                            testingHelper.test(TestPoint.Interstitial.POLL_TIMER_WAIT, pollState, pollDelay, prefs());

                            if (pollDelay <= 500) {

                                boolean skip = false;
                                boolean passedSkip = skipNextInterstitialCall;

                                // if this flas set - just skip calling for
                                // ads, this timer will continue go to zero
                                if (skipNextInterstitialCall) {
                                    skipNextInterstitialCall = false;
                                    skip = true;
                                    logger.i("Timer: skip interstitial calling!");
                                }

                                // time to check if it is alarm - if yes,
                                // don't call
                                if (stateController.isStartedForAlarm()) {
                                    // An alarm start skips the request each time one is due,
                                    // without touching the skip flag.
                                    skip = true;
                                    logger.i("Timer: skip next interstitial, beacuse : alarm.");
                                }

                                testingHelper.test(TestPoint.Interstitial.POLL_TIMER_REQUEST, pollState, 0, pollDelay, prefs(), skip, passedSkip,
                                        stateController.isStartedForAlarm());

                                if (!skip) {
                                    logger.i("Timer: Time  to CALL Interstitial!!!");
                                    requestAdInterstitial(null, "InterstitialController, by polling");
                                }

                                // reset state, so polling starts over
                                pollState = POLL_NOT_STARTED;
                            }
                            break;
                    }
                }
            }, 2000, 2000);
        }
    }

    /**
     * The flag is set before forwarding, so it is recorded even when no screen is attached and
     * nothing is requested.
     */
    private void requestAdInterstitial(String id, String note) {
        // Set interstitial as displayed one in all cases - as we are sending
        // interstitial request.
        prefs().adInterstitialOnceDisplayed().set(true);

        testingHelper.test(TestPoint.Interstitial.POLL_REQUEST_INTERSTITIAL, activity, prefs());

        if (activity != null) {
            activity.requestAdInterstitial(id, note);
        }
    }

    /**
     * Works with no running timer too; in every case the state returns to POLL_NOT_STARTED, which
     * the next start relies on.
     */
    public void stopPollTimer() {
        testingHelper.test(TestPoint.Interstitial.POLL_STOP_TIMER, pollTimer, pollState, 0);

        if (pollTimer != null) {
            logger.i("Timer : Pool autoCloseTimer was stopped.");

            pollTimer.cancel();
            pollTimer = null;
        }

        pollState = POLL_NOT_STARTED;
    }

    /**
     * Stops polling and empties both queues; clearing initialized lets a later initialize run its
     * setup again.
     */
    @Override
    public synchronized void dispose() {

        testingHelper.test(TestPoint.Interstitial.DISPOSE_CONTROLLER, initialized);

        stopPollTimer();

        if (initialized) {
            intersititalRequestQueue.clear();
            intersititalCloseQueue.clear();
            initialized = false;
        }
    }

    /**
     * Receives callbacks for every interstitial made in createInterstitial; load results take the
     * oldest request-queue holder, and close events drain the close queue through reportClosed.
     */
    private class InterstitialListener implements AdMarvelInterstitialAds.AdMarvelInterstitialAdListener {

        private AdMarvelActivity interstitialActivity;

        private Context context;

        public InterstitialListener(Context context) {
            this.context = context;
        }

        @Override
        public void onAdmarvelActivityLaunched(AdMarvelActivity actv, AdMarvelInterstitialAds ads) {
            logger.i("onAdmarvelActivityLaunched activity = " + actv.getClass().getName());
            // Note that the parameter is the interstitial activity.
            // We maintain a reference to it so that we can force a close on
            // it if required.

            synchronized (InterstitialController.this) {
                // A launched ad activity cancels the one-shot timer, so its fallback close report
                // does not run.
                cancelAdditionalInterstitialTimer();
            }
            testingHelper.test(TestPoint.Interstitial.LISTENER_AD_ACTIBITY_LAUNCHED, actv);

            // Kept so onCloseInterstitialAd can finish the ad activity.
            interstitialActivity = actv;
        }

        @Override
        public void onClickInterstitialAd(String url, AdMarvelInterstitialAds ads) {
            testingHelper.test(TestPoint.Interstitial.LISTENER_ON_CLICK_AD, url);


            logger.i("onClickInterstitialAd, url = " + url);
        }

        @Override
        public void onCloseInterstitialAd(AdMarvelInterstitialAds ads) {
            testingHelper.test(TestPoint.Interstitial.LISTENER_ON_CLOSE);


            logger.i("onCloseInterstitialAd activity : " + (interstitialActivity == null ? "<ad activity is null>" : interstitialActivity.getClass()
                    .getName()));

            // The ad activity is finished and dropped before the close report, which then takes
            // the oldest displayed holder.
            if (interstitialActivity != null) {
                interstitialActivity.finish();
                interstitialActivity = null;
            }
            reportClosed("Close listener", context);
        }

        @Override
        public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds ads, int error_code,
                                                    AdMarvelUtils.ErrorReason reason) {

            InterstitialControllerAdHolder holder = null;
            AdStatusListener listener = null;

            synchronized (InterstitialController.this) {
                // The holder is taken under the controller lock, while its listener is called
                // after the lock is released.
                if (intersititalRequestQueue.size() == 0) {
                    logger.w("Fail to receive ad: Request queue is Empty!!! sdk = " + sdkAdNetwork + ", ads = " + ads + ", code = " + error_code
                            + ", reason" + reason);
                } else {
                    // The ads argument is recorded but not compared with the holder's
                    // interstitial; the oldest pending request is treated as the one that failed.
                    holder = intersititalRequestQueue.remove(0);
                    holder.adNetwork = sdkAdNetwork;
                    holder.adKey = ads;
                    holder.isRequestComplete = true;
                    holder.isRequestSuccess = false;

                    logger.w("Fail to receive ad: name = " + holder.key + "sdk = " + sdkAdNetwork + ", ads = " + ads + ", code = " + error_code
                            + ", reason = " + reason);
                }
            }

            testingHelper.test(TestPoint.Interstitial.LISTENER_ON_FAIL_TO_RECEIVE, holder, sdkAdNetwork, ads, error_code, reason);

            if (holder != null) {
                listener = holder.onRequestComplete;

                if (listener != null) {
                    logger.w("Before call holder.onRequestComplete(FAIL_TO_RECEIVE) for : " + holder.key);

                    // notify listeners that status was received with fail to receive.
                    listener.onStatusChanged(2);
                }
            }
        }

        @Override
        public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds ads, AdMarvelAd ad) {
            InterstitialControllerAdHolder holder = null;

            synchronized (InterstitialController.this) {
                if (intersititalRequestQueue.size() == 0) {
                    logger.i("Received ad:  Request queue is Empty!!! sdk = " + sdkAdNetwork + ", ads = " + ads + ", ad = " + ad);
                } else {
                    holder = intersititalRequestQueue.remove(0);
                    holder.adNetwork = sdkAdNetwork;
                    holder.adKey = ads;
                    holder.isRequestComplete = true;
                    holder.isRequestSuccess = true;
                    holder.ad = ad;

                    logger.i("Received ad:  name = " + holder.key + ", sdk = " + sdkAdNetwork + ", ads = " + ads + ", ad = " + ad);
                }
            }

            testingHelper.test(TestPoint.Interstitial.LISTENER_ON_RECEIVE_AD, holder, sdkAdNetwork, ads, ad);

            // Status 1 is sent first; only a return value of 101 displays the ad now, and with any
            // other value the holder is in neither queue afterwards.
            if (holder != null) {
                // Now display the interstitial.
                // Check if status was received
                if (holder.onRequestComplete.onStatusChanged(1) == 101) {
                    // this should be displayed
                    testingHelper.test(TestPoint.Interstitial.TRY_TO_DISPLAY, holder.key, activity, holder);

                    displayInterstitial(holder);
                } else {
                    logger.i("Ad was received but not displayed (maybe later?): " + holder.key);
                }
            }
        }

        @Override
        public void onRequestInterstitialAd(AdMarvelInterstitialAds ads) {
            testingHelper.test(TestPoint.Interstitial.LISTENER_ON_REQUEST);


            logger.i("onRequestInterstitialAd : " + ads);
        }

        @Override
        public void onInterstitialDisplayed(AdMarvelInterstitialAds ads) {
            logger.i("onInterstitialDisplayed : " + ads);
        }

    }

    /**
     * Takes the oldest displayed holder; with none queued only a log line is written. The showing
     * flag is cleared before status 6 is sent, so a request made from that callback is not refused
     * by createInterstitial.
     */
    private void reportClosed(String closeSource, Context ctx) {
        InterstitialControllerAdHolder holder = null;

        synchronized (this) {
            if (intersititalCloseQueue.size() == 0) {
                logger.i("Close (" + closeSource + "), but there is no ads.");
            } else {
                holder = intersititalCloseQueue.remove(0);

                logger.i("Close (" + closeSource + ") name : " + holder.key);
            }
        }

        if (holder != null) {
            MirabexAppUtils.setShowingAd(false, ctx);

            logger.i("Close (" + closeSource + "): do on ad closed.");

            holder.onRequestComplete.onStatusChanged(6);
        }
    }

    /**
     * Shows a loaded holder on the activity that requested it. On success the app-wide showing
     * flag is set, the holder joins the close queue and gets status 5; an unavailable or refused
     * ad gets status 4 and is not queued.
     */
    public void displayInterstitial(InterstitialControllerAdHolder holder) {
        if (holder.interstitial.isInterstitialAdAvailable()) {
            logger.i("Try to show interstitial for :" + holder.key + ", key : " + holder.adKey + ", adNetwork : " + holder.adNetwork + ", ad : "
                    + holder.ad);

            boolean displayed;
            testingHelper.test(TestPoint.Interstitial.CALL_DISPLAY_INTERSTITIAL, holder.key, activity, holder);

            // Try to display interstitial only when it is ready.
            displayed = holder.interstitial.displayInterstitial(holder.caller, holder.adNetwork, holder.ad);
            if (displayed) {
                logger.i("Interstitial should be displayed : " + holder.key);
                // if dispayed, set status as showing
                MirabexAppUtils.setShowingAd(true, holder.caller.getApplicationContext());

                // Locked because reportClosed removes from the same list under the same lock.
                synchronized (this) {
                    intersititalCloseQueue.add(holder);
                }

                holder.onRequestComplete.onStatusChanged(5);
            } else {
                logger.w("Interstitial does not displayed, for : " + holder.key);
                holder.onRequestComplete.onStatusChanged(4);
            }
        } else {
            logger.w("fail to display, interstitial is not available for name : " + holder.key);
            holder.onRequestComplete.onStatusChanged(4);
        }
    }
}
