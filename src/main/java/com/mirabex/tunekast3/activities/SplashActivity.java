/*
 * Runs app startup behind a splash screen, then hands off to MainActivity or to
 * MultistationActivity. onCreate resets ad and alarm state, then chains the phone-state permission
 * request, a location request and setupLoadHelper. setupLoadHelper checks the native library and
 * gives a StationLoaderHelper the injected collaborators and this activity's callbacks. The helper
 * drives loading and calls back to prepare the audio stream, swap in the station image, run an
 * app-version check, show errors or open the main screen. The closeActivity, isLoaded,
 * isMainActivityCalled, isMainStarted and closingByMyself flags keep MainActivity from being
 * started twice, cleanup from running twice, and a duplicate splash from doing any work.
 */
package com.mirabex.tunekast3.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.mirabex.media.LibraryLoader;
import com.mirabex.tunekast3.Application;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.modules.ApplicationModuleFactory;
import com.mirabex.tunekast3.modules.FreckleHelper;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.Config;
import com.mirabex.tunekast3.utils.GoogleAnalytics;
import com.mirabex.tunekast3.utils.LogCollector;
import com.mirabex.tunekast3.utils.LogCollectorUI;
import com.mirabex.tunekast3.utils.StationLoaderHelper;
import com.mirabex.tunekast3.utils.StorageDAO;
import com.mirabex.tunekast3.utils.TrafficHelper;
import com.mirabex.tunekast3.utils.ads.AdSyncController;
import com.mirabex.tunekast3.utils.ads.InterstitialController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import roboguice.inject.InjectView;

public class SplashActivity extends BaseActivity {

    public static final String SPLASH_NAME = "splash.png";
    /**
     * Number of threads in the fixed pool that getExecutor creates on first use and hands to the
     * loader helper.
     */
    public static final int THREAD_POOL_SIZE = 4;

    /**
     * Preference keys under which openMainActivity stores the root layout size in pixels before
     * the hand-off.
     */
    public static final String SHARED_SCREEN_WIDTH = "SHARED_SCREEN_WIDTH";
    public static final String SHARED_SCREEN_HEIGHT = "SHARED_SCREEN_HEIGHT";
    /**
     * Set when this copy finishes as a duplicate, or once clean has run; onCreate, onResume and
     * the loader callbacks check it and then do nothing further.
     */
    private boolean closeActivity = false;
    /**
     * Second guard, checked in runMainActivity, so MainActivity is started at most once by this
     * instance.
     */
    private boolean isMainStarted = false;
    /**
     * First guard, checked in callMainActivity; onSave and onRestore persist it in preferences,
     * and onLoad resets it to false.
     */
    private boolean isMainActivityCalled = false;
    private Executor executor;
    private StationLoaderHelper loaderHelper;

    @InjectView(R.id.status_text_view)
    private TextView statusTextView;
    @InjectView(R.id.splash_image_view)
    private ImageView splashImageView;
    @InjectView(R.id.default_image_view)
    private ImageView defaultImageView;
    @InjectView(R.id.splash_viewswitcher)
    private ViewSwitcher splashViewSwitcher;
    @InjectView(R.id.indicator_image_view)
    private ImageView indicatorImageView;
    @InjectView(R.id.version_text_view)
    private TextView versionTextView;
    @Inject
    private StorageDAO storageDAO;
    @Inject
    private Config config;
    @Inject
    private MirabexHttpUtils mirabexHttpUtils;
    @Inject
    private ImageLoader imageLoader;
    @Inject
    private ImageDecoder imageDecoder;
    @Inject
    private UiCalculations uiCalculations;
    @Inject
    private LogCollectorUI logCollectorUI;
    @Inject
    private LogCollector logCollector;
    @Inject
    private InterstitialController interstitialController;
    @Inject
    private AdSyncController adSyncController;
    @Inject
    private TrafficHelper trafficHelper;
    @Inject
    @Named("current_master")
    private AtlasCache currentMasterAtlasCache;
    @Inject
    private FreckleHelper freckleHelper;
    @Inject
    private ApplicationModuleFactory factory;

    private AnimationDrawable indicatorAnimation;
    /**
     * Made for alarm starts: onCreate only creates it, and runMainActivity replaces it with a
     * timed lock; clean releases it unless the splash closed itself.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Set by openMainActivity; onResume reads it to repeat the hand-off when loading ended before
     * the activity came back to the foreground.
     */
    private boolean isLoaded;
    /**
     * Limits the connection-error toast to one per foreground period; onResume resets it.
     */
    private boolean errorMessageShowed;

    /**
     * True once runMainActivity has started MainActivity, so clean leaves the running flags and
     * the timed wake lock alone; onResume resets it.
     */
    private boolean closingByMyself;
    /**
     * True until the first image callback, which is the only one that shows the station image on
     * the splash.
     */
    private boolean isMasterProfile;

    /**
     * Posted to the UI thread because loader callbacks may call it from worker threads.
     */
    private void updateStatus(final String status) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                statusTextView.setText(status);
            }
        });
    }

    /**
     * If MainActivity is already marked running, this splash finishes at once and sets
     * closeActivity, so onCreate skips all setup and clean skips disposal.
     */
    private void closeAnotherCopy() {
        MirabexAppUtils.getRunningInstance(this);
        if (MainActivity.mainActivityRunning) {
            MirabexAppUtils.setRunningInstance(this, false);
            closeActivity = true;
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the log factory was not just started, the current log is closed before the new
        // startup banner is written.
        if (!LogFactory.justNowStarted) {
            LogFactory.get().close();
        }
        LogFactory.get().i(SplashActivity.class, "-----------------------------------");
        LogFactory.get().i(SplashActivity.class, "\t\t\tStart Splash");
        LogFactory.get().i(SplashActivity.class, "-----------------------------------");

        // The radio reset needs only the application context. The controllers used below are read
        // only after super.onCreate.
        MirabexAppUtils.resetRadioInBackground(getApplicationContext());
        super.onCreate(savedInstanceState);

        // Resets ad state for a fresh start: the video-ad preference is cleared, the interstitial
        // counts as not yet shown, and the ad sync value is set to empty.
        interstitialController.prefs().showAdVideo().clear();
        interstitialController.prefs().adInterstitialOnceDisplayed().set(false);
        adSyncController.setAdSync("");
        isMasterProfile = true;
        Intent intent;

        // Alarm start flags are passed through preferences
        intent = getIntent();
        // Both flags are removed and committed in the same step as the read, so a later plain
        // launch reads false. The intent is only null-checked; its extras are not read.
        if (intent != null) {
            boolean startAlarm = preferences.getBoolean("EXTRA_START_APP_AND_PLAY_ALARM", false);
            boolean startPreAlarm = preferences.getBoolean("EXTRA_START_APP_ONE_MINUTE_BEFORE", false);
            preferences.edit()
                    .remove("EXTRA_START_APP_AND_PLAY_ALARM")
                    .remove("EXTRA_START_APP_ONE_MINUTE_BEFORE")
                    .commit();
            stateController.setCalledForAlarm(startAlarm);
            stateController.setCalledForPreAlarm(startPreAlarm);
            stateController.loadBreakingNewsLastPlayed();
            stateController.save();
        }

        // On an alarm start any older lock is released, then a partial wake lock is created here;
        // it is not acquired in this method.
        if (stateController.isStartedForAlarm()) {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Splash");
        }

        // The layout is set before the duplicate check, so the views used below exist only after
        // this call.
        setContentView(R.layout.splash);

        // Only a fresh creation looks for a running copy; an instance restored from saved state
        // skips the check.
        if (savedInstanceState == null) {
            closeAnotherCopy();
        }

        if (!closeActivity) {

            // The start events are sent only on a fresh creation, not when the activity is
            // recreated.
            if (savedInstanceState == null) {
                GoogleAnalytics.sendEvent(this, "appStart_android");
                GoogleAnalytics.sendEvent(this, "appInForeground_android");
            }

            Drawable defaultBack = MirabexAppUtils.getBackground(this, "default");
            if (defaultBack != null) {
                defaultImageView.setImageDrawable(defaultBack);
            }
            // The spinner animation is the view's background drawable; it is started one second
            // later, if it is still set.
            indicatorImageView.setBackgroundResource(R.drawable.activity_indicator_animation);
            indicatorAnimation = (AnimationDrawable) indicatorImageView.getBackground();

            indicatorImageView.postDelayed(new Runnable() {
                public void run() {
                    if (indicatorAnimation != null)
                        indicatorAnimation.start();
                }
            }, 1000);

            String versionName = MirabexAppUtils.getVersionForSplash(this);
            versionTextView.setText(versionName);

            // Stays false until the loader reaches openMainActivity.
            isLoaded = false;

            preferences.edit().remove("SHARED_LAST_CALL_SIGN").commit();

            // Startup continues only after the phone permission flow completes. It then posts a
            // location request, and whatever the location result, setupLoadHelper and
            // freckleHelper.start run.
            requestReadPhoneState(new Runnable() {

                @Override
                public void run() {

                    final RunnableWithParams<Integer> startRunnable = new RunnableWithParams<Integer>() {

                        @Override
                        public void run() {

                            locationProvider.getLastLocation(SplashActivity.this, getString(R.string.permission_gps_title),
                                    getString(R.string.permission_gps_message), false,
                                    new RunnableWithParams<LocationProvider.RequestResult>() {

                                        @Override
                                        public void run() {
                                            setupLoadHelper();
                                            freckleHelper.start();
                                        }
                                    });
                        }

                    };
                    handlerWrapper.post(startRunnable);
                }
            });
        }
    }

    /**
     * Passes 1 to permission when the request was already made once, and 0 otherwise. The flag is
     * stored after the first answer.
     */
    private void requestReadPhoneState(final Runnable onComplete) {
        final boolean requested = preferences.getBoolean("PHONE_PERMISSION_REQUESTED", false);
        permission(requested ? 1 : 0,
                Manifest.permission.READ_PHONE_STATE,
                getString(R.string.permission_phone_title),
                getString(R.string.permission_phone_message),
                new RunnableWithParams<Integer>() {

                    @Override
                    public void run() {
                        if (!requested) {
                            preferences.edit()
                                    .putBoolean("PHONE_PERMISSION_REQUESTED", true)
                                    .commit();
                        }
                        // Result 0 means granted; 1 and 2 are both logged as not granted.
                        switch ((getParam())) {
                            case 0:
                                LogFactory.get().i(SplashActivity.class, "Read phone state : ALLOWED");
                                break;
                            case 1:
                                LogFactory.get().w(SplashActivity.class, "Read phone state : NOT ALLOWED");
                                break;
                            case 2:
                                LogFactory.get().w(SplashActivity.class, "Read phone state : NOT ALLOWED");
                                break;
                        }
                        // Runs on every result, so a denied permission never blocks startup.
                        onComplete.run();
                    }
                });
    }

    /**
     * Logs system information and tests the native library first. On failure it shows a dialog and
     * returns without creating a loader, so no callbacks fire.
     */
    public void setupLoadHelper() {
        final String systemInfo = MirabexAppUtils.collectSystemInformation(this, factory);
        LogFactory.get().i(SplashActivity.class, systemInfo);
        final Pair<Boolean, Throwable> isNativeLibraryLoaded = LibraryLoader.testIsNativeLibraryLoaded();
        if (!isNativeLibraryLoaded.first) {
            handlerWrapper.post(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setMessage(R.string.cant_load_library_message);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (GoogleAnalytics.isSessionStarted) {
                                GoogleAnalytics.isSessionStarted = false;
                                GoogleAnalytics.stop(SplashActivity.this);
                            }
                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.cant_load_library_email_support_button, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int arg1) {
                            LogFactory.get().e(SplashActivity.class, systemInfo);
                            // The saved log is recorded as sent and attached to the support email
                            // as a file Uri.
                            File savedLog = logCollector.saveLog(Application.WRITE_HPROF);
                            logCollector.addToSentLogs(savedLog);
                            String tempMessage = "Can't load native library";
                            // With a throwable, the email subject becomes the first two lines of
                            // its stack trace joined without a separator, for example the
                            // exception line and its first "at" line. Without one, the fixed text
                            // stays.
                            if (isNativeLibraryLoaded.second != null) {
                                StringWriter stringWriter = new StringWriter();
                                PrintWriter printWriter = new PrintWriter(stringWriter);
                                isNativeLibraryLoaded.second.printStackTrace(printWriter);
                                printWriter.flush();
                                String stackTrace = stringWriter.getBuffer().toString();
                                String[] splitTrace = stackTrace.split("\n");
                                tempMessage = "";
                                for (int i = 0; i < Math.min(2, splitTrace.length); i++) {
                                    tempMessage += splitTrace[i];
                                }
                            }
                            logCollectorUI.sendLog(getResources().getStringArray(R.array.cant_load_library_support_email), tempMessage,
                                    getString(R.string.cant_load_library_email_body_template, systemInfo), Uri.fromFile(savedLog));
                            dialog.dismiss();
                            // The analytics flag is cleared before stopping, so the session is
                            // stopped only once across all exit paths.
                            if (GoogleAnalytics.isSessionStarted) {
                                GoogleAnalytics.isSessionStarted = false;
                                GoogleAnalytics.stop(SplashActivity.this);
                            }
                            finish();
                        }
                    });
                    builder.create().show();
                }
            });
            return;
        }

        // Each setter and callback must be set before start, which begins loading and can invoke
        // any of these callbacks.
        loaderHelper = new StationLoaderHelper(this, this);

        loaderHelper.setMirabexHttpUtils(mirabexHttpUtils);
        loaderHelper.setAdIdProviderHelper(adIdProviderHelper);
        loaderHelper.setImageLoader(imageLoader);
        loaderHelper.setImageDecoder(imageDecoder);
        loaderHelper.setConfig(config);
        loaderHelper.setContext(this);
        loaderHelper.setInterstitialController(interstitialController);
        loaderHelper.setAdSyncController(adSyncController);
        loaderHelper.setStorageDAO(storageDAO);
        loaderHelper.setDataManager(dataManager);
        loaderHelper.setOmnitureHelper(omnitureHelper);
        loaderHelper.setTrafficHelper(trafficHelper);
        loaderHelper.setTestingHelper(testingHelper);

        // All loader work shares one pool of THREAD_POOL_SIZE threads, created here on the first
        // call.
        loaderHelper.setExecutor(getExecutor());

        loaderHelper.setOnStationProfileSelected(onStationProfileSelected);
        loaderHelper.setAfterStationsFirstLoaded(afterStationsFirstLoaded);
        loaderHelper.setContinueStartMultistation(continueStartMultistation);
        loaderHelper.setContinueStartMaster(continueStartMasterStation);
        loaderHelper.setOpenMainActivity(openMainActivity);
        loaderHelper.setOnShowErrorMessage(onShowErrorMessage);
        loaderHelper.setStationProfileImageLoaded(stationProfileImageLoaded);
        loaderHelper.start();
    }

    /**
     * Logs the selected profile's stream state, then has the object manager prepare an audio
     * controller for it. Streaming starts only when the controller at index 0 exists, is
     * initialized and the profile is not null.
     */
    private RunnableWithParams<StationProfile> onStationProfileSelected = new RunnableWithParams<StationProfile>() {

        @Override
        public void run() {
            if (getParam() == null) {
                LogFactory.get().i(SplashActivity.class, "onStationProfileSelected: getParam() == null");
            } else if (getParam().getStreamUrls() == null) {
                LogFactory.get().i(SplashActivity.class, "onStationProfileSelected: getParam().getStreamUrls() == null");
            } else {
                LogFactory.get().i(SplashActivity.class, "onStationProfileSelected: getParam().getStreamUrls().size() = " + getParam().getStreamUrls().size());
            }
            objectManager.prepareAudioServiceController(SplashActivity.this, 1, false, storageDAO, getParam());
            AudioServiceController controller = (AudioServiceController) objectManager.manager().get(0);
            if (controller != null && controller.isInitialized() && getParam() != null) {
                controller.prepareStream(handlerWrapper, getParam().getStreamUrls());
            }
        }
    };

    /**
     * Stores the master station's logo URL and MD5, then opens the multistation screen with
     * is_first set; request code 200 ties its return to onActivityResult, which finishes the
     * splash.
     */
    StationLoaderHelper.LoadCompleteListener afterStationsFirstLoaded = new StationLoaderHelper.LoadCompleteListener() {

        @Override
        public void onComplete(Object data) {
            Intent intent = new Intent();
            preferences.edit()
                       .putString("MASTER_STATION_ICON_URL", loaderHelper.getStationProfile().getLogoUrl())
                       .putString("MASTER_STATION_ICON_MD5", loaderHelper.getStationProfile().getLogoMd5())
                       .commit();

            intent.setClass(SplashActivity.this, MultistationActivity.class);
            intent.setPackage(getPackageName());
            intent.putExtra("is_first", true);
            startActivityForResult(intent, 200);
        }
    };

    /**
     * Alarm starts skip the version check and continue loading the master profile at once.
     * Otherwise checkAppVersion either continues through a posted runnable or, on its abort path,
     * clears the profile cache, stops analytics and finishes.
     */
    Runnable continueStartMasterStation = new Runnable() {

        @Override
        public void run() {
            if (closeActivity || isClosed()) {
                return;
            }

            if (stateController.isStartedForAlarm()) {
                loaderHelper.continueLoadSelectedStationProfile(loaderHelper.getStationProfile());
            } else {
                MirabexAppUtils.checkAppVersion(SplashActivity.this, loaderHelper.getStationProfile(), new Runnable() {

                    @Override
                    public void run() {
                        handlerWrapper.post(new Runnable() {

                            @Override
                            public void run() {
                                loaderHelper.continueLoadSelectedStationProfile(loaderHelper.getStationProfile());
                            }
                        });
                    }
                }, new Runnable() {

                    @Override
                    public void run() {
                        loaderHelper.clearStatinProfilesCache();
                        if (GoogleAnalytics.isSessionStarted) {
                            GoogleAnalytics.isSessionStarted = false;
                            GoogleAnalytics.stop(SplashActivity.this);
                        }
                        finish();
                    }
                }, handlerWrapper);
            }
        }
    };

    /**
     * Same gating as the master path, but the continue callback calls loadMultiStations directly
     * instead of posting it.
     */
    Runnable continueStartMultistation = new Runnable() {

        @Override
        public void run() {
            if (closeActivity || isClosed()) {
                return;
            }

            if (stateController.isStartedForAlarm()) {
                loaderHelper.loadMultiStations();
            } else {
                MirabexAppUtils.checkAppVersion(SplashActivity.this, loaderHelper.getStationProfile(), new Runnable() {

                    @Override
                    public void run() {
                        loaderHelper.loadMultiStations();
                    }
                }, new Runnable() {

                    @Override
                    public void run() {
                        loaderHelper.clearStatinProfilesCache();
                        if (GoogleAnalytics.isSessionStarted) {
                            GoogleAnalytics.isSessionStarted = false;
                            GoogleAnalytics.stop(SplashActivity.this);
                        }
                        finish();
                    }
                }, handlerWrapper);
            }

        }
    };

    /**
     * isLoaded is set before the early return, so onResume can still start the hand-off from that
     * state.
     */
    Runnable openMainActivity = new Runnable() {

        @Override
        public void run() {
            isLoaded = true;

            if (closeActivity || isClosed()) {
                return;
            }

            final View view = findViewById(R.id.splash_root_layout);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            // Before the first layout pass the measured size is 0, for example width 0, so the
            // display metrics in pixels are stored instead.
            if (width <= 0 || height <= 0) {
                width = getResources().getDisplayMetrics().widthPixels;
                height = getResources().getDisplayMetrics().heightPixels;
            }
            preferences.edit().putInt(SHARED_SCREEN_WIDTH, width).putInt(SHARED_SCREEN_HEIGHT, height).commit();
            LogFactory.get().i(SplashActivity.class, "Load complete, run MainActivity");

            stateController.save();
            callMainActivity();
        }
    };

    /**
     * Can be invoked off the UI thread, so the toast is posted there, and only while the activity
     * is not closed.
     */
    Runnable onShowErrorMessage = new Runnable() {

        @Override
        public void run() {
            if (!isClosed()) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showErrorMessage();
                    }
                });
            }
        }
    };

    /**
     * Only the first callback acts. With data it decodes the raw image as ARGB_8888, shows it
     * through the view switcher and clears the default image after 2 seconds. The atlas loading
     * image is redrawn after 2 seconds when the stored no-cover MD5 is empty or differs from the
     * profile's. The status text is then set and the flag cleared, even when data was null.
     */
    StationLoaderHelper.LoadImageComplete stationProfileImageLoaded = new StationLoaderHelper.LoadImageComplete() {

        @Override
        public void onComplete(Object data, String name) {
            if (isClosed()) {
                return;
            }

            if (isMasterProfile && data != null) {
                final ImageLoader.ImageLoaderResult result = (ImageLoader.ImageLoaderResult) data;
                final Bitmap image = imageDecoder.decode(result.getRawImage(), false, false, Bitmap.Config.ARGB_8888);
                handlerWrapper.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        defaultImageView.setImageBitmap(null);
                    }
                }, 2000);
                splashImageView.setImageBitmap(image);
                splashViewSwitcher.showNext();
                String noCover = preferences.getString("SHARED_NO_COVER_USED_MD5", "");
                if (TextUtils.isEmpty(noCover)
                        || !noCover.equals(loaderHelper.getStationProfile().getNoCoverMd5())) {
                    handlerWrapper.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            currentMasterAtlasCache.reDrawLoadingImage();
                        }
                    }, 2000);
                }
            }

            if (isMasterProfile) {
                updateStatus(getString(R.string.splash_load_text));
                isMasterProfile = false;
            }
        }
    };

    /**
     * Runs once, guarded by closeActivity. A copy closed as a duplicate skips disposal and leaves
     * the running flags alone. The wake lock is released on every call, except after the hand-off
     * to MainActivity, where its timeout releases it.
     */
    private void clean() {
        if (!closeActivity) {
            // Disposing and dropping the loader here stops its further work after the activity
            // closes.
            isClosed = true;
            if (loaderHelper != null) {
                loaderHelper.dispose();
                loaderHelper = null;
            }

            // When the splash is closed by anything other than its own hand-off, the running flags
            // are cleared; otherwise closeAnotherCopy in a later launch would see them and finish
            // that splash.
            if (!closingByMyself) {
                MirabexAppUtils.setRunningInstance(this, false);
                MainActivity.mainActivityRunning = false;
            }
            closeActivity = true;
        }
        if (wakeLock != null && !closingByMyself) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        errorMessageShowed = false;
        uiCalculations.Initialize(getApplicationContext());
        closingByMyself = false;
        if (!closeActivity) {
            MirabexAppUtils.setRunningInstance(this, true);
            MainActivity.mainActivityRunning = true;
            if (isLoaded) {
                stateController.save();
                callMainActivity();
            }
        }
        // Activated here and cancelled in onPause, so image work runs only while the splash is in
        // the foreground.
        currentMasterAtlasCache.activate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        currentMasterAtlasCache.cancelAll();
        // Cleanup runs only when finishing, not on an ordinary pause.
        if (isFinishing()) {
            clean();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Bitmaps are dropped only when finishing, so a stopped splash that returns still shows
        // its images.
        if (isFinishing()) {
            if (splashImageView != null)
                splashImageView.setImageDrawable(null);
            if (defaultImageView != null)
                defaultImageView.setImageDrawable(null);
        }
    }

    /**
     * The first call posts runMainActivity to the handler, so the start runs after the current
     * callback returns; any later call only logs an error.
     */
    private void callMainActivity() {
        if (!isMainActivityCalled) {
            isMainActivityCalled = true;
            handlerWrapper.post(new Runnable() {

                @Override
                public void run() {
                    LogFactory.get().i(SplashActivity.class, "running main activity");
                    runMainActivity();
                }
            });
        } else {
            LogFactory.get().e(SplashActivity.class, "Splash: Problem! - Main activity calls twice!!!");
        }
    }

    private void runMainActivity() {
        LogFactory.get().i(SplashActivity.class, "before check isMainStarted: isMainStarted=" + isMainStarted + " isClosed()=" + isClosed());
        // Also refuses once the activity is closed, so a posted start that runs after closing does
        // nothing.
        if (!isMainStarted && !isClosed()) {
            isMainStarted = true;
            // The action is the class's toString(), for example "class
            // com.mirabex.tunekast3.activities.MainActivity". setClass makes the intent explicit
            // anyway.
            Intent intent = new Intent(MainActivity.class.toString());

            intent.setClass(getApplicationContext(), MainActivity.class);
            intent.setPackage(getPackageName());
            boolean playAlarm = false;
            // Alarm flags reach MainActivity through preferences, not intent extras; either one
            // makes this start hold a wake lock.
            if (stateController.isCalledForAlarm()) {
                preferences.edit().putBoolean("EXTRA_START_MAIN_AND_PLAY_ALARM", true).commit();
                playAlarm = true;
            }
            if (stateController.isCalledForPreAlarm()) {
                preferences.edit().putBoolean("EXTRA_START_MAIN_ONE_MINUTE_BEFORE", true).commit();
                playAlarm = true;
            }
            LogFactory.get().i(SplashActivity.class, "starting main activity");
            startActivity(intent);
            // Set after startActivity, so the clean that runs when this splash finishes keeps the
            // running flags and the new wake lock.
            closingByMyself = true;

            if (playAlarm) {
                if (wakeLock != null) {
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
                wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Splash 2");
                // Not reference counted, so one release frees it. If nothing releases it, the
                // 10-second timeout does.
                wakeLock.setReferenceCounted(false);
                // Release wake lock after 10 seconds
                wakeLock.acquire(10000);
            }

            // A garbage collection hint before the splash finishes.
            System.gc();

            LogFactory.get().i(SplashActivity.class, "finishing splash activity");

            finish();
        }
    }

    // Splash is not needed once the multistation screen returns
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 200 is the request code used by afterStationsFirstLoaded; any result code finishes the
        // splash.
        if (requestCode == 200) {
            System.gc();
            finish();
        }
    }

    private void showErrorMessage() {
        // Shows the toast once, until onResume clears the flag.
        if (!errorMessageShowed) {
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
            errorMessageShowed = true;
        }
    }

    /**
     * Created on first use and reused; setupLoadHelper is its only caller here.
     */
    private Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        }
        return executor;
    }

    /**
     * Called through the base activity; it resets the hand-off guard so a new load cycle can start
     * MainActivity.
     */
    @Override
    protected void onLoad() {
        StationLoaderHelper.manageFirstStartValue(this, false);
        stateController.loadBreakingNewsLastPlayed();
        stateController.onStart();

        isMainActivityCalled = false;
    }

    @Override
    protected void onSave() {
        // Persisted in shared preferences, so onRestore gives a restored splash the same guard and
        // it does not start MainActivity a second time.
        preferences.edit()
        .putBoolean("SHARED_SPLASH_IS_MAIN_CALLED", isMainActivityCalled).commit();
    }

    @Override
    protected void onRestore() {
        isMainActivityCalled = preferences.getBoolean("SHARED_SPLASH_IS_MAIN_CALLED", false);
        LogFactory.get().e(SplashActivity.class, "Splash was restored!");
    }

    @Override
    public void onBackPressed() {
        // Stops the analytics session once before the default back handling finishes the activity.
        if(GoogleAnalytics.isSessionStarted) {
            GoogleAnalytics.isSessionStarted = false;
            GoogleAnalytics.stop(SplashActivity.this);
        }
        super.onBackPressed();
    }
}
