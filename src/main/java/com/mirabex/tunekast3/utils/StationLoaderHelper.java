/*
 * Loads a station's profile and the data that depends on it, caches the results in files and
 * shared preferences, and hands each result to callbacks the caller supplies. start() asks for an
 * advertising id on a background thread, then loadStationProfile restores or downloads the master
 * profile; the profile's images load as a chain: splash, then no-cover, then the weather and
 * traffic buttons. In multistation mode the station list is restored or downloaded, and the chosen
 * station's profile replaces the master in the stationProfile field. useSelectedStationProfile
 * pushes the profile's settings into preferences and the ad controllers, then either runs
 * continueStartMaster or starts the navigation, current master and page master loads, opening the
 * main activity once all three report back. Work moves between new threads, executors and the
 * HandlerWrapper built on the main looper, and every collaborator has to be set through its setter
 * before start(), which uses them without null checks.
 */
package com.mirabex.tunekast3.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.AdInterstitialData;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.ButtonDrawableData;
import com.mirabex.tunekast3.models.CurrentMaster;
import com.mirabex.tunekast3.models.MenuItem;
import com.mirabex.tunekast3.models.MultistationItem;
import com.mirabex.tunekast3.models.MultistationMaster;
import com.mirabex.tunekast3.models.NavigationControl;
import com.mirabex.tunekast3.models.PageMaster;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.modules.AdIdProviderHelper;
import com.mirabex.tunekast3.modules.OmnitureHelper;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.optimization.SimpleHorizontalCompressionDrawable;
import com.mirabex.tunekast3.utils.ads.AdSyncController;
import com.mirabex.tunekast3.utils.ads.InterstitialController;
import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.axhive.cache.atlas.ImageLoader.ImageLoaderResult;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.axhive.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Helps to load station data in our app.
 * Required to use for initialization
 * <ul>
 * <li>mirabexHttpUtils</li>
 * <li>imageLoader</li>
 * <li>imageDecoder</li>
 * <li>config</li>
 * <li>multistationMaster</li>
 * <li>storageDAO</li>
 * <li>omnitureHelper</li>
 * <li>executor</li>
 * <li>context</li>
 * <li>trafficHelper</li>
 * <li>testingHelper</li>
 * </ul>
 */
public class StationLoaderHelper {

    /**
     * Fallback that getCloseAlarmDelay returns when nothing has been stored under
     * SHARED_CLODE_ALARM_DELAY; setCloseAlarmDelay overwrites it.
     */
    public static final long DEFAULT_CLODE_ALARM_DELAY = 30000L;
    public static final String SHARED_CLODE_ALARM_DELAY = "SHARED_CLODE_ALARM_DELAY";
    public static final String SHARED_STATION_CALLSIGN = "SHARED_STATION_CALLSIGN";
    /**
     * File key of the master profile. It also matches REG_EXP_STATION_PROFILE, as do the
     * per-station keys "StationProfile_id<n>" built in useSelectedMultiStation, so
     * clearStatinProfilesCache removes the master and every station profile together.
     */
    public static final String MASTER_STATION_KEY = "StationProfile_Master";
    /**
     * Pattern handed to the storage key listings in clearStatinProfilesCache; any key beginning
     * with "StationProfile" counts as a cached profile.
     */
    public static final String REG_EXP_STATION_PROFILE = "StationProfile.*";
    /**
     * Holds the last profile key. start(), useSelectedMultiStation and every successful load in
     * loadStationProfile write it, so it always names the profile that was loaded most recently.
     */
    public static final String SHARED_LAST_STATION_PROFILE_KEY = "SHARED_LAST_STATION_PROFILE_KEY";
    /**
     * Companion to the last key; start() stores an empty string here for the master, and
     * useSelectedMultiStation stores the station's nxtSrn url.
     */
    public static final String SHARED_LAST_STATION_PROFILE_URL = "SHARED_LAST_STATION_PROFILE_URL";
    public static final String SHARED_MULTISTATION_CALLSIGN = "SHARED_MULTISTATION_CALLSIGN";
    public static final String SHARED_STATION_GROUP_NAME = "SHARED_STATION_GROUP_NAME";
    public static final String SHARED_ALARM_INTRO_URL = "SHARED_ALARM_INTRO_URL";
    public static final String SHARED_STATION_STREAM_URL_SRC = "SHARED_STATION_STREAM_URL";
    public static final String SHARED_PREROLL_AUDIO_URL = "SHARED_PREROLL_AUDIO_URL";
    public static final String SHARED_WEATHER_BUTTON_DATA = "SHARED_WEATHER_BUTTON_DATA";
    public static final String SHARED_TRAFFIC_BUTTON_DATA = "SHARED_TRAFFIC_BUTTON_DATA";
    /**
     * loadStationProfile writes the request url here just before each network fetch. The value is
     * empty when the master profile is requested.
     */
    public static final String SHARED_GET_STATION_PROFILE_URL = "SHARED_GET_STATION_PROFILE_URL";
    /**
     * The stored key string is MASTER_STATION_ICON_URL, without the SHARED_ prefix the constant
     * name has, so readers must go through this constant and not a literal built from its name.
     */
    public static final String SHARED_MASTER_STATION_ICON_URL = "MASTER_STATION_ICON_URL";
    public static final String SHARED_MASTER_STATION_ICON_MD5 = "MASTER_STATION_ICON_MD5";
    public static final String SHARED_PAGE_MASTER_AD_PROPERTIES = "SHARED_PAGE_MASTER_AD_PROPERTIES";
    public static final String SHARED_IS_PREROLL_VIDEO_SHOWN = "SHARED_IS_PREROLL_VIDEO_SHOWN";
    public static final String SHARED_IS_INTERSTITIAL_REQUESTED = "SHARED_IS_INTERSTITIAL_REQUESTED";
    /**
     * Version code of the last run. loadStationProfile compares it with the installed one to
     * decide whether cached profiles may be reused.
     */
    public static final String SHARED_APP_VERSION_CODE = "SHARED_APP_VERSION_CODE";
    /**
     * Absolute path of the no-cover image, either the loader's cached file or noCover.png in the
     * files directory; it is removed together with SHARED_NO_COVER_FILE_MD5 whenever no image
     * could be kept.
     */
    public static final String SHARED_NO_COVER_FILE_NAME = "SHARED_NO_COVER_FILE_NAME";
    public static final String SHARED_NO_COVER_FILE_MD5 = "SHARED_NO_COVER_FILE_MD5";
    public static final String SHARED_NO_COVER_USED_MD5 = "SHARED_NO_COVER_USED_MD5";
    /**
     * Private flag key. isFirstStart treats its absence as a first start, and
     * manageFirstStartValue is the only code here that writes or removes it.
     */
    private static final String SHARED_IS_FITST_START = "SHARED_IS_FITST_START";

    public static final String SHARED_PREROLL_VIDEO_PREROLL_AUDIO_ENABLED = "SHARED_PREROLL_VIDEO_PREROLL_AUDIO_ENABLED";

    /**
     * Optional hook. When set, useSelectedStationProfile gives it the profile as its parameter and
     * posts it after the profile has been backed up.
     */
    private RunnableWithParams<StationProfile> onStationProfileSelected = null;

    /**
     * Shared current profile. It first holds the master and is then overwritten by each selected
     * station's profile. continueLoadSelectedStationProfile and the three data loaders read their
     * urls from this field, not from their parameters.
     */
    private StationProfile stationProfile;

    /**
     * Created once in the constructor on the main looper. Every handlerPost goes through it, the
     * image loops poll getIsClosed() to stop early, and dispose() tears it down.
     */
    private HandlerWrapper handlerWrapper;

    private MirabexHttpUtils mirabexHttpUtils;

    private ImageLoader imageLoader;

    private AdSyncController adSyncController;

    private AdIdProviderHelper adIdProviderHelper;

    private InterstitialController interstitialController;

    private ImageDecoder imageDecoder;

    private Config config;

    private Context context;

    private MultistationMaster multistationMaster;

    /**
     * Cache for profiles, the station list and loaded masters. Methods copy it into a local before
     * starting threads, so those threads keep a reference even if dispose() later nulls this
     * field.
     */
    private StorageDAO storageDAO;

    private DataManager dataManager;

    /**
     * Runs the blocking icon and menu-image loops in preloadMultistationIcons and
     * downloadMenuImagesAndSliderMaster; it must be set before those run, because getExecutor() is
     * used without a check.
     */
    private Executor executor;

    /**
     * Receives the MultistationMaster when there is no usable last-played station, so the caller
     * can present the list instead of opening a station directly.
     */
    private LoadCompleteListener afterStationsFirstLoaded;

    /**
     * Receives the splash result under the name "splash.png": the loader result, or null when
     * there is no splash or the load failed.
     */
    private LoadImageComplete stationProfileImageLoaded;

    /**
     * Run on the main thread once a single-station profile has been applied.
     * continueStartMultistation, below it, is run instead after the master profile loads in
     * multistation mode.
     */
    private Runnable continueStartMaster;
    private Runnable continueStartMultistation;

    /**
     * Run by both showError overloads without a null check, so it has to be set before any load
     * can fail.
     */
    private Runnable onShowErrorMessage;
    /**
     * Posted after the navigation, current master and page master loads all complete. When it is
     * null, or the wrapper is closed, the completion only logs.
     */
    private Runnable openMainActivity;

    /**
     * Hold the most recent successful current master and page master downloads. They stay null
     * until loadCurrentMaster and loadPageMaster succeed.
     */
    private CurrentMaster currentMaster;

    private PageMaster pageMaster;

    private OmnitureHelper omnitureHelper;

    /**
     * Menu images still outstanding. loadNavigationControll sets it to the number of non-ad menu
     * items, each image callback decrements it, and reaching zero or below completes the
     * navigation load.
     */
    private int navigationControllCounter;

    /**
     * Counts down from 3, one for each of navigation, current master and page master; see
     * continueLoadSelectedStationProfile.
     */
    private int loadObjectsCounter;

    private TrafficHelper trafficHelper;

    private int menuButtonHeight;

    private TestingHelper testingHelper;

    /**
     * Builds only the HandlerWrapper, bound to the main looper and to the closable entity; every
     * other dependency arrives through setters.
     */
    public StationLoaderHelper(Context contextParam, ClosableEntity closableEntity) {
        handlerWrapper = new HandlerWrapper(contextParam, new Handler(Looper.getMainLooper()), closableEntity);
    }

    /**
     * Start initialize application parameters.
     */
    public void start() {

        // The HTTP helper is told whether its first request is for a multistation setup, and that
        // an ad-id request comes first, before anything is requested.
        if (isMultistation()) {
            mirabexHttpUtils.setFirstRequestForMultistation(true);
        } else {
            mirabexHttpUtils.setFirstRequestForMultistation(false);
        }
        mirabexHttpUtils.setFirstRequestForAdId(true);

        // Completion for the master profile. Null data, including a network timeout or error
        // forwarded by loadStationProfile, shows the error callback; otherwise the profile is
        // stored and the next step is posted.
        final LoadCompleteListener stationProfileLoaded = new LoadCompleteListener() {
            @Override
            public void onComplete(Object data) {
                if (data == null) {
                    showError("Load station profile: data is null");
                } else {
                    stationProfile = (StationProfile) data;
                    handlerWrapper.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted so the next step always runs on the main thread. Multistation
                            // runs continueStartMultistation; single station applies the master
                            // profile directly.
                            if (isMultistation()) {
                                continueStartMultistation.run();
                            } else {
                                useSelectedStationProfile(stationProfile);
                            }
                        }
                    });
                }
            }
        };

        // The advertising id is refreshed on a separate thread, and the master profile is
        // requested only from the requestUpdate callback, so the profile request always follows
        // the ad-id attempt.
        Thread loadAdIdInBackground = new Thread(new Runnable() {
            @Override
            public void run() {
                adIdProviderHelper.requestUpdate(new Runnable() {
                    @Override
                    public void run() {
                        if (isMultistation()) {
                            // In multistation mode the master is loaded with needLoadImages false,
                            // so only a null splash callback is posted; the images come later with
                            // the selected station's profile.
                            loadStationProfile(MASTER_STATION_KEY, "", false,
                                    stationProfileImageLoaded, stationProfileLoaded);
                        } else {
                            // Single-station mode records the master key and an empty url as the
                            // last profile, and loads the profile with its images.
                            StationLoaderHelper.setLastStationProfileKey(context, MASTER_STATION_KEY);
                            StationLoaderHelper.setLastStationProfileUrl(context, "");
                            loadStationProfile(MASTER_STATION_KEY, "", true,
                                    stationProfileImageLoaded, stationProfileLoaded);
                        }
                    }
                }, handlerWrapper);
            }
        });

        loadAdIdInBackground.start();

    }

    /**
     * Drops the StationProfile object data, then every key matching REG_EXP_STATION_PROFILE from
     * the files storage and then from temp storage, logging each removed key. The master and all
     * per-station profiles go.
     */
    public void clearStatinProfilesCache() {
        storageDAO.removeData(StationProfile.class);
        ArrayList<String> list = storageDAO.getKeysInFiles
                (REG_EXP_STATION_PROFILE, 0);
        LogFactory.get().i(StationLoaderHelper.class, "Remove cached StationProfiles from files");
        for (String s : list) {
            LogFactory.get().i(StationLoaderHelper.class, "Remove cached: " + s + " from files");
            storageDAO.removeKeyInFiles(s);
        }
        list.clear();
        list = storageDAO.getKeysInTemp(REG_EXP_STATION_PROFILE, 0);
        LogFactory.get().i(StationLoaderHelper.class, "Remove cached StationProfiles from temp");
        for (String s : list) {
            LogFactory.get().i(StationLoaderHelper.class, "Remove cached: " + s + " from temp");
            storageDAO.removeKeyInTemp(s);
        }
    }

    /**
     * Load Station(profile) data. Get default or concrete profile information about station.
     *
     * @param key              key for save/restore station profile in files.
     * @param url              request will be use this url to request station profile data.
     * @param needLoadImages   need load station profile images.
     * @param onImageLoaded    will be use this image load complete observer.
     * @param onLoadComplete   will use on load station profile complete.
     */
    public void loadStationProfile(final String key, final String url, boolean needLoadImages,
                                   final LoadImageComplete onImageLoaded,
                                   final LoadCompleteListener onLoadComplete) {
        // Wraps the caller's listener. Each profile, whether restored or downloaded, first updates
        // the last key, the interstitial settings, the traffic url and the preroll and alarm urls
        // before images load or the caller is notified.
        final LoadCompleteListener onStationProfileLoaded = new LoadCompleteListener() {
            @Override
            public void onComplete(Object data) {
                // The testing helper's return value replaces the data, and the null check below
                // sees that value.
                data = testingHelper.prepareTestData(1102, data, context);
                if (data == null) {
                    showError("Load station profile: Station proile is null");
                } else {
                    stationProfile = (StationProfile) data;

                    // commit() writes synchronously, so the key is on disk before the images start
                    // loading.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().
                            putString(SHARED_LAST_STATION_PROFILE_KEY, key).commit();

                    interstitialController.prefs().
                            adInterstitialShowDelay().set((long) stationProfile.getAdInerstitialDelay());

                    interstitialController.prefs().
                            skipInterstitialAfterVideo().set(stationProfile.getAdInerstitialSkip());

                    interstitialController.prefs().
                            skipInterstitialAfterBackground()
                            .set(stationProfile.getAdInerstitialBackgroundSkip());

                    trafficHelper.setTrafficUrl(stationProfile.getTrafficUrl());

                    setPrerollAudioUrl(context, stationProfile.getPrerollAudioUrl());

                    setAlarmIntroUrl(context, stationProfile.getAlarmIntro());

                    // Without images the caller's image listener still gets one null "splash.png"
                    // call, followed by the profile, matching the order of the image path.
                    if (needLoadImages) {
                        loadStationProfileImages((StationProfile) data, onImageLoaded, onLoadComplete);
                    } else {
                        handlerPost(null, "splash.png", onImageLoaded);
                        handlerPost(data, onLoadComplete);
                    }
                }
            }
        };
        // Posted to the wrapper, so the version check and the cache decision run on the main
        // looper and not on the caller's thread.
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {

                final StorageDAO localStorage = storageDAO;

                // If new APK version installed - reload all station profiles or master record.
                boolean isAppVersionChange = false;
                // Any difference between the installed version code and the stored one forces a
                // fresh download. For example, stored 41 and installed 42, or the default -1 on a
                // first run, both set the flag and store the new code. A failed package lookup
                // also forces a download.
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    int version = pInfo.versionCode;
                    SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
                    int lastVersion = shared.getInt(SHARED_APP_VERSION_CODE, -1);
                    if (version != lastVersion) {
                        isAppVersionChange = true;
                        shared.edit().putInt(SHARED_APP_VERSION_CODE, version).commit();
                    }
                } catch (Exception ex) {
                    LogFactory.get().e(StationLoaderHelper.class, "Load station profile: can`t get App version information", ex);
                    isAppVersionChange = true;
                }
                // The cached profile is used only when the version is unchanged and the file under
                // this key is not empty. It is restored on a new thread and then goes through the
                // same wrapper as a downloaded profile.
                if (!isAppVersionChange && !localStorage.hasEmptyRestoreInFiles(key)) {
                    // +++  should be run from Thread
                    LogFactory.get().i(StationLoaderHelper.class, "Load station profile: use cached, for: " + key);
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // If the restore yields null, onStationProfileLoaded reports "Station
                            // proile is null" through showError instead of returning null to the
                            // caller.
                            StationProfile profile = (StationProfile) localStorage.
                                    restoreDataFromFilesWithParam
                                            (StationProfile.class, key, Boolean.FALSE);
                            handlerPost(profile, onStationProfileLoaded);
                        }
                    });
                    t.start();
                    // --- should be run from Thread
                } else {

                    LogFactory.get().i(StationLoaderHelper.class, "Load station profile: Load, for: " + key);

                    // Timeout and error post null straight to the caller's listener, skipping the
                    // wrapper, so it is the caller that decides whether to show an error.
                    DataCallback<StationProfile> callback = new DataCallback<StationProfile>() {
                        @Override
                        public void onTimeout(SocketTimeoutException e) {
                            LogFactory.get().e(StationLoaderHelper.class, "load station profile: timeout", e);
                            handlerPost(null, onLoadComplete);
                        }

                        @Override
                        public void onReady(final StationProfile data) {
                            final StationProfile localStationProfile = data;

                            if (localStationProfile == null) {
                                LogFactory.get().i(StationLoaderHelper.class,
                                        "loadStationProfile: localStationProfile == null");
                            } else if (localStationProfile.getStreamUrls() == null) {
                                LogFactory.get().i(StationLoaderHelper.class,
                                        "loadStationProfile: localStationProfile.getStreamUrls() == null");
                            } else {
                                LogFactory.get().i(StationLoaderHelper.class,
                                        "loadStationProfile: localStationProfile.getStreamUrls().size() = "
                                                + localStationProfile.getStreamUrls().size());
                            }

                            // The file backup and the AdInterstitialData backup run off the main
                            // thread. Only after both does the main looper report the app start
                            // with the call sign and pass the profile to the wrapper.
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    LogFactory.get().i(StationLoaderHelper.class,
                                            "loadStationProfile: saving stationProfile");
                                    localStorage.backupDataToFiles(key, localStationProfile);
                                    LogFactory.get().i(StationLoaderHelper.class,
                                            "loadStationProfile: saved stationProfile");
                                    localStorage.backupData(AdInterstitialData.class, new AdInterstitialData(localStationProfile));

                                    handlerWrapper.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            omnitureHelper.onAppStart(context, localStationProfile.getCallSign());
                                            onStationProfileLoaded.onComplete(localStationProfile);
                                        }
                                    });
                                }
                            });
                            t.start();
                        }

                        @Override
                        public void onError(Exception e) {
                            LogFactory.get().e(StationLoaderHelper.class, "load station profile error: ", e);
                            handlerPost(null, onLoadComplete);
                        }
                    };

                    // The url is recorded even when empty. An empty value therefore marks that the
                    // last request was for the master profile.
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().
                            putString(SHARED_GET_STATION_PROFILE_URL, url).commit();

                    // An empty url selects the master profile request, and any other url is
                    // fetched directly with getStationProfileNoInitMaster. This is why
                    // useSelectedMultiStation refuses an empty nxtSrn url.
                    if (TextUtils.isEmpty(url)) {
                        mirabexHttpUtils.getStationProfile(handlerWrapper, callback);
                    } else {
                        mirabexHttpUtils.getStationProfileNoInitMaster
                                (url, handlerWrapper, callback);
                    }
                }
            }
        });
    }

    /**
     * Load splash screen image, then the other station profile images.
     *
     * @param profile          station profile
     * @param imageLoaded      splash image load complete listener
     * @param loadCompete      complete load and init flag
     */
    public void loadStationProfileImages(final StationProfile profile,
                                         final LoadImageComplete imageLoaded,
                                         final LoadCompleteListener loadCompete) {
        // Posted to the main looper. The splash needs both a url and an md5; if either is missing,
        // the resume-background md5 is cleared, a null splash is posted and the profile completes
        // at once, skipping the no-cover and button images.
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (TextUtils.isEmpty(profile.getSplashScreenUlr()) || TextUtils.isEmpty(profile.getSplashScreenMd5())) {
                    LogFactory.get().e(StationLoaderHelper.class, "Load station profile images: Splash screen url is null");
                    prefs.edit().remove("SHARED_RESUME_ACTIVITY_BACKGROUND_MD5").commit();
                    handlerPost(null, "splash.png", imageLoaded);
                    handlerPost(profile, loadCompete);
                } else {
                    final String splashScreenMd5 = profile.getSplashScreenMd5();
                    // The splash is cached under the file name "splash.png" and checked against
                    // its md5. On success the md5 is stored under
                    // SHARED_RESUME_ACTIVITY_BACKGROUND_MD5, on failure it is removed, and the
                    // chain then moves on to the no-cover image.
                    imageLoader.asyncLoadImage(profile.getSplashScreenUlr(), "splash.png", splashScreenMd5, true, new ImageLoader.LoadedCallback() {
                        @Override
                        public void loaded(ImageLoaderResult imageLoaderResult) {
                            if (imageLoaderResult == null) {
                                handlerPost(null, "splash.png", imageLoaded);
                                prefs.edit().remove("SHARED_RESUME_ACTIVITY_BACKGROUND_MD5").commit();
                            } else {
                                handlerPost(imageLoaderResult, "splash.png", imageLoaded);
                                prefs.edit().putString("SHARED_RESUME_ACTIVITY_BACKGROUND_MD5", splashScreenMd5).commit();
                            }
                            loadNoCoverImageForStationProfle(profile, loadCompete);
                        }
                    }, handlerWrapper);
                }
            }
        });
    }

    /**
     * Load the no cover image, then Weather and Traffic menu buttons (images).
     *
     * @param profile          station profile.
     * @param loadCompete      complete load and init flag.
     */
    private void loadNoCoverImageForStationProfle(final StationProfile profile,
                                                  final LoadCompleteListener loadCompete) {
        // Second step of the image chain. An empty url clears both no-cover preferences and goes
        // straight to the button images; otherwise the image loads under the name "nocover".
        String imageUrl = profile.getNoCoverUrl();
        final String imageMd5 = profile.getNoCoverMd5();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (TextUtils.isEmpty(imageUrl)) {
            prefs.edit().remove(SHARED_NO_COVER_FILE_NAME).
                    remove(SHARED_NO_COVER_FILE_MD5).commit();
            loadWeatherAndTrafficMenuImages(profile, loadCompete);
        } else {
            imageLoader.asyncLoadImage(imageUrl, "nocover", imageMd5, true, new ImageLoader.LoadedCallback() {
                @Override
                public void loaded(ImageLoaderResult imageLoaderResult) {
                    if (imageLoaderResult != null) {
                        // The loader's own cached file is used when it has one. Otherwise the raw
                        // bytes are written to noCover.png in the app's files directory, replacing
                        // any older copy, and that path is stored with the md5.
                        if (imageLoaderResult.hasCachedFile() && imageLoaderResult.getCachedFile() != null) {
                            String path = imageLoaderResult.getCachedFile().getAbsolutePath();
                            prefs.edit().putString(SHARED_NO_COVER_FILE_NAME, path).
                                    putString(SHARED_NO_COVER_FILE_MD5, imageMd5).commit();
                        } else {
                            // No cached file, store the raw image ourselves
                            try {
                                File result = new File(context.getFilesDir(), "noCover.png");
                                if (result.exists()) {
                                    result.delete();
                                }
                                FileOutputStream fileOutputStream = new FileOutputStream(result);
                                fileOutputStream.write(imageLoaderResult.getRawImage());
                                fileOutputStream.close();
                                prefs.edit().putString(SHARED_NO_COVER_FILE_NAME, result.getAbsolutePath()).
                                        putString(SHARED_NO_COVER_FILE_MD5, imageMd5).commit();
                            } catch (Exception ex) {
                                // If writing fails, both preferences are removed so they never
                                // point at a partial or missing file. The chain still continues to
                                // the button images.
                                prefs.edit().remove(SHARED_NO_COVER_FILE_NAME).
                                        remove(SHARED_NO_COVER_FILE_MD5).commit();
                                LogFactory.get().e(StationLoaderHelper.class, "fail to store noCover.png", ex);
                            }
                        }
                    } else {
                        prefs.edit().remove(SHARED_NO_COVER_FILE_NAME).
                                remove(SHARED_NO_COVER_FILE_MD5).commit();
                    }
                    // Reached after every outcome of the no-cover load, so the button step always
                    // runs once per chain.
                    loadWeatherAndTrafficMenuImages(profile, loadCompete);
                }
            }, handlerWrapper);
        }
    }

    /**
     * Load Weather and Traffic button icons then call (runCompleteLoaded) to handle complete load all images.
     */
    private void loadWeatherAndTrafficMenuImages(final StationProfile profile,
                                                 final LoadCompleteListener loadCompete) {
        // counter
        final AtomicInteger counter = new AtomicInteger(0);

        // +++ Prepare weather icons data
        final ButtonDrawableData weatherData;
        // A weather button needs both the weather audio url and the enabled-state image url; the
        // pressed image is optional. The counter grows by one for each image that will be fetched.
        if (TextUtils.isEmpty(profile.getWeatherAudioUrl()) ||
                TextUtils.isEmpty(profile.getWeatherAlertEnabledImgUrl())) {
            weatherData = null;
        } else {
            weatherData = new ButtonDrawableData();
            weatherData.setEnabled(new ButtonDrawableData.Data(
                    "WeatherButtonEnabled",
                    profile.getWeatherAlertEnabledImgUrl(),
                    profile.getWeatherAlertEnabledImgMd5(),
                    ""));
            counter.incrementAndGet();
            // Check has pressed the icon
            if (!TextUtils.isEmpty(profile.getWeatherAlertPressedImgUrl())) {
                weatherData.setPressed(new ButtonDrawableData.Data(
                        "WeatherButtonPressed",
                        profile.getWeatherAlertPressedImgUrl(),
                        profile.getWeatherAlertPressedImgMd5(),
                        ""));
                counter.incrementAndGet();
            }
        }
        // --- Prepare weather icons data

        // +++ Prepare traffic icons data
        final ButtonDrawableData trafficData;
        // The traffic button follows the same rule, using the traffic url and the enabled-state
        // image url. With weather enabled and pressed but traffic enabled only, the counter ends
        // at 3.
        if (TextUtils.isEmpty(profile.getTrafficUrl()) ||
                TextUtils.isEmpty(profile.getTrafficAlertEnabledImgUrl())) {
            trafficData = null;
        } else {
            trafficData = new ButtonDrawableData();
            trafficData.setEnabled(new ButtonDrawableData.Data(
                    "TrafficButtonEnabled",
                    profile.getTrafficAlertEnabledImgUrl(),
                    profile.getTrafficAlertEnabledImgMd5(),
                    ""));
            counter.incrementAndGet();
            // Check has pressed the icon
            if (!TextUtils.isEmpty(profile.getTrafficAlertPressedImgUrl())) {
                trafficData.setPressed(new ButtonDrawableData.Data(
                        "TrafficButtonEnabledPressed",
                        profile.getTrafficAlertPressedImgUrl(),
                        profile.getTrafficAlertPressedImgMd5(),
                        ""));
                counter.incrementAndGet();
            }
        }
        // --- Prepare traffic icons data


        // Check is has images
        if (counter.get() == 0) {
            // With no button images to fetch, the profile completes at once and any previously
            // stored button preferences stay as they were.
            handlerPost(profile, loadCompete);
        } else {

            // Callback for handle all images are loaded
            final Runnable runCompleteLoaded = new Runnable() {
                @Override
                public void run() {
                    // store button data
                    ButtonDrawableData.Serelizer serelizer = new ButtonDrawableData.Serelizer();
                    // Runs on the main looper after the last image callback. A button is
                    // serialized only when it has a file, so a failed image download drops that
                    // button's stored data.
                    String weatherDataSerelized = null;
                    if (weatherData != null && weatherData.hasFile()) {
                        JSONObject json = serelizer.serialize(weatherData);
                        if (json != null) {
                            weatherDataSerelized = json.toString();
                        }
                    }
                    String trafficDataSerelized = null;
                    if (trafficData != null && trafficData.hasFile()) {
                        JSONObject json = serelizer.serialize(trafficData);
                        if (json != null) {
                            trafficDataSerelized = json.toString();
                        }
                    }
                    SharedPreferences.Editor editor =
                            PreferenceManager.getDefaultSharedPreferences(context).edit();
                    // An empty or null serialization removes the key, so a button that lost its
                    // image stops being offered.
                    if (TextUtils.isEmpty(weatherDataSerelized)) {
                        editor.remove(SHARED_WEATHER_BUTTON_DATA);
                    } else {
                        editor.putString(SHARED_WEATHER_BUTTON_DATA, weatherDataSerelized);
                    }
                    if (TextUtils.isEmpty(trafficDataSerelized)) {
                        editor.remove(SHARED_TRAFFIC_BUTTON_DATA);
                    } else {
                        editor.putString(SHARED_TRAFFIC_BUTTON_DATA, trafficDataSerelized);
                    }
                    editor.commit();
                    handlerPost(profile, loadCompete);
                }
            };

            /**
             * Run image downlod tasks.
             */
            Executor e = Executors.newSingleThreadExecutor();
            // A new single-thread executor per call runs the load tasks in order. Each task only
            // starts an asynchronous load, and the number of tasks equals the counter, so the last
            // callback brings it to zero.
            if (weatherData != null) {
                e.execute(new LoadDataImageRunnable(counter, runCompleteLoaded, weatherData.getEnabled()));
                if (weatherData.getPressed() != null) {
                    e.execute(new LoadDataImageRunnable(counter, runCompleteLoaded, weatherData.getPressed()));
                }
            }
            if (trafficData != null) {
                e.execute(new LoadDataImageRunnable(counter, runCompleteLoaded, trafficData.getEnabled()));
                if (trafficData.getPressed() != null) {
                    e.execute(new LoadDataImageRunnable(counter, runCompleteLoaded, trafficData.getPressed()));
                }
            }
        }
    }

    /**
     * Load image.
     */
    private class LoadDataImageRunnable implements Runnable {
        /**
         * The counter is shared with the other tasks of the same batch; data is the image
         * description whose file path this task fills in.
         */
        private AtomicInteger counter;
        private Runnable onComplete;
        private ButtonDrawableData.Data data;

        public LoadDataImageRunnable(AtomicInteger counter,
                                     Runnable onComplete,
                                     ButtonDrawableData.Data data) {
            this.counter = counter;
            this.onComplete = onComplete;
            this.data = data;
        }

        @Override
        public void run() {
            // The image is requested by url under the entry's name and checked against its md5.
            // The result arrives in the callback and never as a return value.
            imageLoader.asyncLoadImage(data.getUrl(), data.getName(), data.getMd5(),
                    true, new ImageLoader.LoadedCallback() {
                        @Override
                        public void loaded(ImageLoaderResult imageLoaderResult) {
                            if (imageLoaderResult != null) {
                                if (imageLoaderResult.hasCachedFile() &&
                                        imageLoaderResult.getCachedFile() != null) {
                                    String path = imageLoaderResult.
                                            getCachedFile().getAbsolutePath();
                                    // The loader's cached file is preferred; its absolute path
                                    // becomes the button's image path.
                                    data.setFilePath(path);
                                } else {
                                    // No cached file, store the raw image ourselves
                                    try {
                                        // Without a cached file, the raw bytes go to "<name>.png"
                                        // in the files directory, for example
                                        // WeatherButtonEnabled.png, after any older file has been
                                        // deleted.
                                        File result = new File(context.getFilesDir(),
                                                data.getName() + ".png");
                                        if (result.exists()) {
                                            result.delete();
                                        }
                                        FileOutputStream fileOutputStream = new FileOutputStream(result);
                                        fileOutputStream.write(imageLoaderResult.getRawImage());
                                        fileOutputStream.close();
                                        data.setFilePath(result.getAbsolutePath());
                                    } catch (Exception ex) {
                                        // A write failure or a null result leaves the path null,
                                        // which the serializer step treats as a button without a
                                        // file.
                                        data.setFilePath(null);
                                        LogFactory.get().e(StationLoaderHelper.class,
                                                "fail to store " + data.getName() + ".png", ex);
                                    }
                                }
                            } else {
                                data.setFilePath(null);
                            }
                            // decrementAndGet is atomic, so exactly one callback sees zero: with 3
                            // images the values run 2, 1, 0, and only the third posts onComplete.
                            if (counter.decrementAndGet() == 0) {
                                System.gc();
                                handlerWrapper.post(onComplete);
                            }
                        }
                    }, handlerWrapper);
        }
    }

    /**
     * Static variant that relies only on its arguments. On a new thread it restores the cached
     * list; if a cached list has a positive update time, it first compares md5s, and otherwise it
     * downloads the full list. Every outcome reaches result on the main looper.
     */
    public static void restoreOrLoadMultistations(final Context context,
                                                  final String multistationsUrl,
                                                  final MirabexHttpUtils mirabexHttpUtils,
                                                  final StorageDAO storageDAO,
                                                  final HandlerWrapper handlerWrapper,
                                                  final DataCallback<MultistationMaster> result) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                final MultistationMaster multistation = (MultistationMaster) storageDAO.restoreData(MultistationMaster.class);
                boolean needLoad = true;
                boolean needCheckMd5 = false;
                if (multistation != null && multistation.getLastUpdateTime() > 0) {
                    // Cached data exists: check md5 before reloading the list.
                    needLoad = true;
                    needCheckMd5 = true;
                }
                if (needLoad) {
                    // Full download of the list. An empty url posts onError, and a timeout or
                    // error is forwarded as is. On success the last played station id is carried
                    // over from the cache, or set to -1 without one, and the list is timestamped,
                    // backed up on a new thread and then delivered.
                    final Runnable loadMultistationMasterRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(multistationsUrl)) {
                                LogFactory.get().e(StationLoaderHelper.class,
                                        "loadMultistationMaster: Url is empty.");
                                handlerWrapper.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        result.onError(new Exception("loadMultistationMaster: Url is empty."));
                                    }
                                });
                            } else {
                                mirabexHttpUtils.getMultistations(multistationsUrl,
                                        handlerWrapper, new DataCallback<MultistationMaster>() {
                                            @Override
                                            public void onTimeout(final SocketTimeoutException e) {
                                                LogFactory.get().e(StationLoaderHelper.class,
                                                        "load multistations timeout url=" + multistationsUrl, e);
                                                // error
                                                handlerWrapper.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        result.onTimeout(e);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(final Exception e) {
                                                LogFactory.get().e(StationLoaderHelper.class,
                                                        "load multistations error url=" + multistationsUrl, e);
                                                // error
                                                handlerWrapper.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        result.onError(e);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onReady(final MultistationMaster data) {

                                                if (multistation != null) {
                                                    data.setLastPlayedStationId(multistation.getLastPlayedStationId());
                                                } else {
                                                    data.setLastPlayedStationId(-1);
                                                }
                                                data.setLastUpdateTime(Calendar.getInstance().getTimeInMillis());
                                                Thread t = new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        storageDAO.backupData(MultistationMaster.class, data);
                                                        handlerWrapper.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                result.onReady(data);
                                                            }
                                                        });
                                                    }
                                                });
                                                t.start();
                                            }
                                        });
                            }
                        }
                    };
                    // When the md5 check is used, a timeout, an error or an empty url all fall
                    // back to the full download; with an empty url that download then reports the
                    // empty-url error.
                    if (needCheckMd5) {
                        if (TextUtils.isEmpty(multistationsUrl)) {
                            LogFactory.get().e(StationLoaderHelper.class,
                                    "loadMultistationMaster: get md5, url is empty");
                            loadMultistationMasterRunnable.run();
                        } else {
                            mirabexHttpUtils.getMultistationsMD5(multistationsUrl,
                                    handlerWrapper, new DataCallback<MultistationMaster>() {

                                        @Override
                                        public void onTimeout(SocketTimeoutException e) {
                                            LogFactory.get().e(StationLoaderHelper.class,
                                                    "loadMultistationMaster Md5: onTimeout, url = "
                                                            + multistationsUrl, e);
                                            loadMultistationMasterRunnable.run();
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            LogFactory.get().e(StationLoaderHelper.class,
                                                    "loadMultistationMaster Md5: onError, url = "
                                                            + multistationsUrl, e);
                                            loadMultistationMasterRunnable.run();
                                        }

                                        @Override
                                        public void onReady(final MultistationMaster data) {
                                            // A missing response, a missing cache or an empty md5
                                            // on either side forces a reload. The comparison
                                            // ignores case, so "ABC" and "abc" count as equal and
                                            // the cached list is kept.
                                            if (data == null || multistation == null
                                                    || TextUtils.isEmpty(multistation.getListMd5())
                                                    || TextUtils.isEmpty(data.getListMd5())
                                                    || !multistation.getListMd5()
                                                    .equalsIgnoreCase(data.getListMd5())) {
                                                loadMultistationMasterRunnable.run();
                                            } else {
                                                // set updated time.
                                                multistation.
                                                        setLastUpdateTime(Calendar.getInstance()
                                                                .getTimeInMillis());
                                                handlerWrapper.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        result.onReady(multistation);
                                                    }
                                                });
                                            }
                                        }
                                    });
                        }

                    } else {
                        loadMultistationMasterRunnable.run();
                    }
                } else {
                    handlerWrapper.post(new Runnable() {
                        @Override
                        public void run() {
                            result.onReady(multistation);
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Load multi Station items.
     */
    public void loadMultiStations() {

        // Captures the master profile, whose station list url is used later, before the posted
        // steps run.
        final StationProfile localStationProfiProfile = stationProfile;

        // On a first start any in-memory list is discarded and the full list is downloaded; the
        // result always goes to afterStationsFirstLoaded, so the user chooses a station.
        if (isFirstStart(context)) {
            multistationMaster = null;
            loadMultistationMaster(false, afterStationsFirstLoaded, localStationProfiProfile);
        } else {


            // Snapshot of the in-memory list taken before the restore; its last played station id
            // is copied onto the newly loaded list.
            final MultistationMaster localMultistation = multistationMaster;
            final StorageDAO localStorageDAO = storageDAO;

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    final MultistationMaster multistation = (MultistationMaster) localStorageDAO.
                            restoreData(MultistationMaster.class);
                    // The restored list is assigned before loadMultistationMaster is posted, so
                    // that method's own snapshot and md5 check see the restored list.
                    multistationMaster = multistation;
                    boolean needLoad = true;
                    boolean needCheckMd5 = false;
                    // No cached list means a full download with no md5 check. A cached list with a
                    // negative update time is also downloaded in full; any other cached list is
                    // checked by md5 first.
                    if (multistation != null) {
                        if (multistation.getLastUpdateTime() < 0) {
                            needLoad = true;
                        } else {
                            needLoad = true;
                            needCheckMd5 = true;
                        }
                    }
                    if (needLoad) {
                        final boolean localNeedCheckMd5 = needCheckMd5;
                        handlerWrapper.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMultistationMaster(localNeedCheckMd5, new LoadCompleteListener() {
                                    @Override
                                    public void onComplete(Object data) {
                                        // A null result, which is what loadMultistationMaster
                                        // passes on a download timeout or error, is fatal here.
                                        if (data == null) {
                                            showError("Loaded multistation data is null");
                                        } else {
                                            final MultistationMaster newMultistation = (MultistationMaster) data;
                                            if (localMultistation != null) {
                                                newMultistation
                                                        .setLastPlayedStationId
                                                                (localMultistation.getLastPlayedStationId());
                                            }
                                            // A last played id of -1, or an id no longer in the
                                            // list, sends the list to afterStationsFirstLoaded so
                                            // a station can be chosen.
                                            if (newMultistation.
                                                    getLastPlayedStationId() == -1 ||
                                                    newMultistation.
                                                            getStationByStationId
                                                                    (newMultistation.
                                                                            getLastPlayedStationId()) == null) {
                                                handlerPost(newMultistation, afterStationsFirstLoaded);
                                            } else {
                                                // Otherwise the list is stored and backed up on a
                                                // new thread, the station is looked up again, and
                                                // useSelectedMultiStation is posted. If the lookup
                                                // fails, the list goes to afterStationsFirstLoaded.
                                                Thread t = new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        multistationMaster = newMultistation;
                                                        newMultistation.
                                                                setLastUpdateTime
                                                                        (Calendar.getInstance()
                                                                                .getTimeInMillis
                                                                                        ());
                                                        localStorageDAO.
                                                                backupData
                                                                        (MultistationMaster.class,
                                                                                newMultistation);
                                                        final MultistationItem item =
                                                                newMultistation
                                                                        .getStationByStationId(newMultistation.
                                                                                getLastPlayedStationId());
                                                        if (item == null) {
                                                            handlerPost(newMultistation, afterStationsFirstLoaded);
                                                        } else {
                                                            handlerWrapper.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    useSelectedMultiStation(item);
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                                t.start();
                                            }
                                        }
                                    }
                                }, localStationProfiProfile);
                            }
                        });
                    } else {
                        handlerWrapper.post(new Runnable() {
                            @Override
                            public void run() {
                                useSelectedMultiStation(multistation.getStationByStationId
                                        (multistation.getLastPlayedStationId()));
                            }
                        });
                    }
                }
            });
            t.start();
        }
    }

    /**
     * Load Multi stations list items.
     *
     * @param checkListMd5ForReload check md5 change and reload
     * @param loadComplete          reload complete listener
     * @param stationProfile        station master profile
     */
    public void loadMultistationMaster(final boolean checkListMd5ForReload,
                                       final LoadCompleteListener loadComplete,
                                       final StationProfile stationProfile) {
        // Captures the profile, the in-memory list, the DAO and the HTTP helper at call time; the
        // posted download works with these copies.
        final StationProfile profile = stationProfile;
        final MultistationMaster localMultistation = multistationMaster;
        final StorageDAO localStorageDAO = storageDAO;
        final MirabexHttpUtils localUtils = mirabexHttpUtils;
        // Full download. An empty station list url is fatal. On success the list takes over the
        // last played id (or -1), is timestamped and becomes the shared field, and then a new
        // thread backs it up and preloads the station icons before loadComplete runs.
        final Runnable postTest = new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(profile.getStationListUrl())) {
                    showError("loadMultistationMaster: getStationListUrl() is null. StationProfile: " + profile);
                } else {
                    localUtils.getMultistations(profile.getStationListUrl(), handlerWrapper, new DataCallback<MultistationMaster>() {
                        @Override
                        public void onTimeout(SocketTimeoutException e) {
                            LogFactory.get().e(StationLoaderHelper.class, "load multistations timeout", e);
                            handlerPost(null, loadComplete);
                        }

                        @Override
                        public void onError(Exception e) {
                            LogFactory.get().e(StationLoaderHelper.class, "load multistations error", e);
                            handlerPost(null, loadComplete);
                        }

                        @Override
                        public void onReady(MultistationMaster data) {
                            if (localMultistation != null) {
                                data.setLastPlayedStationId(localMultistation.getLastPlayedStationId());
                            } else {
                                data.setLastPlayedStationId(-1);
                            }
                            data.setLastUpdateTime(Calendar.getInstance().getTimeInMillis());
                            multistationMaster = data;
                            final MultistationMaster savedMaster = data;
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    localStorageDAO.backupData(MultistationMaster.class, savedMaster);
                                    preloadMultistationIcons(loadComplete);
                                }
                            });
                            t.start();
                        }
                    });
                }
            }
        };
        // With the md5 check, timeouts and errors are fatal, unlike in restoreOrLoadMultistations.
        // A missing cached list or md5, or a different md5, leads to the full download.
        if (checkListMd5ForReload) {
            if (TextUtils.isEmpty(profile.getStationListUrl())) {
                showError("loadMultistationMaster: get md5, getStationListUrl() is null. StationProfile: " + profile);
            } else {
                localUtils.getMultistationsMD5(profile.getStationListUrl(), handlerWrapper, new DataCallback<MultistationMaster>() {
                    @Override
                    public void onReady(MultistationMaster data) {
                        if (data == null) {
                            showError("loadMultistationMaster: get md5, MultistationMaster is null. StationProfile: " + profile);
                        } else {
                            if (localMultistation == null ||
                                    localMultistation.getListMd5() == null ||
                                    !localMultistation.getListMd5().equalsIgnoreCase(data.getListMd5())) {
                                handlerWrapper.post(postTest);
                            } else {
                                // An md5 match reuses the in-memory list with a fresh timestamp
                                // and completes at once, without preloading icons.
                                localMultistation.setLastUpdateTime(Calendar.getInstance().getTimeInMillis());
                                handlerPost(localMultistation, loadComplete);
                            }
                        }
                    }

                    @Override
                    public void onTimeout(SocketTimeoutException e) {
                        showError("loadMultistationMaster: onTimeout", e);
                    }

                    @Override
                    public void onError(Exception e) {
                        showError("loadMultistationMaster: onError", e);
                    }
                });
            }
        } else {
            handlerWrapper.post(postTest);
        }
    }

    /**
     * Loads multistation icons.
     *
     * @param loadComplete listener that should be called when all icon loaded
     */
    public void preloadMultistationIcons(final LoadCompleteListener loadComplete) {
        // Reads the shared list on the main looper, then loads each icon synchronously on the
        // executor. A closed wrapper stops the loop, and loadComplete is then never called.
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                final MultistationMaster localMultistation = multistationMaster;
                final ImageLoader localImageLoader = imageLoader;
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean wasBreak = false;
                        for (MultistationItem item : localMultistation.getStations()) {
                            if (handlerWrapper.getIsClosed()) {
                                wasBreak = true;
                                break;
                            }
                            // A station lacking an icon url or an md5 is skipped with a warning;
                            // the loop still finishes and loadComplete still runs.
                            if (StringUtils.isEmpty(item.getIcon()) ||
                                    StringUtils.isEmpty(item.getIconMd5())) {
                                LogFactory.get().w(StationLoaderHelper.class,
                                        "preloadMultistationIcons: empty url or md5 station: " + item);
                            } else {
                                // The url is encoded to form the cache name, so characters such as
                                // ':' and '/' become %3A and %2F, giving a flat file name per
                                // icon.
                                String name = URLEncoder.encode(item.getIcon());
                                localImageLoader.loadImage(item.getIcon(), name, item.getIconMd5(), true);
                            }
                        }
                        if (!wasBreak) {
                            handlerPost(localMultistation, loadComplete);
                        }
                    }
                });
            }
        });
    }

    /**
     * Remember the selected station and load its station profile from the nxtSRN url.
     *
     * @param selectedStation selected station data.
     */
    public void useSelectedMultiStation(final MultistationItem selectedStation) {
        // Posted to the main looper. It records the choice on the in-memory list, then backs the
        // list up and starts the station's profile load on a new thread.
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                final MultistationMaster localMultistation = multistationMaster;
                final StorageDAO localStorageDAO = storageDAO;
                // The master profile is captured here, before stationProfile is replaced, because
                // its full-multistation-menu flag is copied onto the station's profile.
                final StationProfile localMasterStationProfile = stationProfile;
                localMultistation.setLastPlayedStationId(selectedStation.getStationId());

                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        localStorageDAO.backupData(MultistationMaster.class, localMultistation);
                        LoadCompleteListener loadComplete = new LoadCompleteListener() {
                            @Override
                            public void onComplete(Object data) {
                                if (data == null) {
                                    showError("Use selected multistation: Station proile is null");
                                } else {

                                    ((StationProfile) data)
                                            .setFullMultistationMenu
                                                    (localMasterStationProfile.isFullMultistationMenu());

                                    stationProfile = (StationProfile) data;

                                    useSelectedStationProfile((StationProfile) data);
                                }
                            }
                        };
                        // An empty nxtSrn url is fatal, because loadStationProfile would treat an
                        // empty url as a request for the master profile.
                        if (TextUtils.isEmpty(selectedStation.getNxtSrnUrl())) {

                            showError("useSelectedMultiStation: NxtSrnUrl is null");

                        } else {

                            // Per-station cache key: station id 17 gives "StationProfile_id17",
                            // which REG_EXP_STATION_PROFILE also matches. The key and url are
                            // recorded as the last profile before loading.
                            String key = "StationProfile_id" + selectedStation.getStationId();

                            setLastStationProfileKey(context, key);
                            setLastStationProfileUrl(context, selectedStation.getNxtSrnUrl());
                            loadStationProfile(key,
                                    selectedStation.getNxtSrnUrl(), true,
                                    stationProfileImageLoaded, loadComplete);
                        }
                    }
                });
                t.start();
            }
        });
    }

    /**
     * Handle station profile load.
     * <ul>
     * <li>set station profile</li>
     * <li>save data</li>
     * <li>set traffic url</li>
     * </ul>
     *
     * @param profile load data from url
     */
    public void useSelectedStationProfile(final StationProfile profile) {
        // These branches only log how many stream urls arrived; a null profile is not stopped
        // here.
        if (profile == null) {
            LogFactory.get().i(StationLoaderHelper.class, "useSelectedStationProfile: profile == null");
        } else if (profile.getStreamUrls() == null) {
            LogFactory.get().i(StationLoaderHelper.class, "useSelectedStationProfile: profile.getStreamUrls() == null");
        } else {
            LogFactory.get().i(StationLoaderHelper.class, "useSelectedStationProfile: profile.getStreamUrls().size() = "
                    + profile.getStreamUrls().size());
        }
        // Everything below uses the testing helper's returned profile and not the argument.
        final StationProfile localProfile = testingHelper.prepareTestData(1102, profile, context);
        LogFactory.get().i(StationLoaderHelper.class, "Parse stationProfile finished");

        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = preferences.edit();
                // Sample rate and channel count are stored under plain keys. The logo url and md5
                // are read from the stationProfile field rather than from localProfile.
                edit.putInt("SampleRateFromService", localProfile.getSampleRate());
                edit.putInt("ChannelsCountFromService", localProfile.getChannelCount());
                edit.putString(SHARED_MASTER_STATION_ICON_URL, stationProfile.getLogoUrl());
                edit.putString(SHARED_MASTER_STATION_ICON_MD5, stationProfile.getLogoMd5());
                edit.commit();

                // Interstitial delay, the two skip flags and the preroll audio/video switch are
                // copied from the profile into the interstitial preferences.
                interstitialController.prefs().adInterstitialShowDelay().
                        set((long) localProfile.getAdInerstitialDelay());

                interstitialController.prefs().skipInterstitialAfterVideo().
                        set(localProfile.getAdInerstitialSkip());

                interstitialController.prefs().skipInterstitialAfterBackground().
                        set(localProfile.getAdInerstitialBackgroundSkip());

                interstitialController.prefs().enabledAdAudioVideo()
                        .set(localProfile.isPrerollVideoPrerollAudioEnabled());

                /**
                 * +++ Ad sync settings
                 */
                adSyncController.prefs().adSyncUrl().set(localProfile.getAdSyncUrl());
                // Ad sync poll interval and enabled flag, plus the preroll video restart delay,
                // also come from the profile.
                adSyncController.prefs().adSyncPool().set(localProfile.getAdSyncPoll());
                adSyncController.prefs().adSyncEnabled().set(localProfile.getAdSync());
                interstitialController.prefs().adVideoRestartDelay()
                        .set(localProfile.getAdPrerollVideoRestartInBackground());
                /**
                 * --- Ad sync settings
                 */

                trafficHelper.setTrafficUrl(localProfile.getTrafficUrl());

                // Publishes the profile to the data manager; the call sign, group name, stream url
                // source and preroll url are then stored in preferences.
                dataManager.setStationProfile(localProfile);

                // setCallSign also updates the HTTP user agent with the call sign.
                setCallSign(context, localProfile.getCallSign());

                setMultistationCallSign(context, localProfile.getMultistationCallSign());

                setStationGroupName(context, localProfile.getGroupName());

                setStationStreamUrlSrc(context, localProfile.getStreamUrlSrc());

                setPrerollAudioUrl(context, localProfile.getPrerollAudioUrl());

                // The station's analytics code gets a tracker of its own.
                if (!TextUtils.isEmpty(localProfile.getAnalyticsCode()) && !GoogleAnalytics.GA_TRACKING_IDS.contains(localProfile.getAnalyticsCode())) {
                    // The station's analytics code is added to the tracking id list at most once,
                    // even when stations are selected repeatedly; the tracker is then initialized
                    // on every call.
                    GoogleAnalytics.GA_TRACKING_IDS.add(localProfile.getAnalyticsCode());
                }
                GoogleAnalytics.initialize(context, true, null);

                // The alarm intro url is read from the stationProfile field.
                setAlarmIntroUrl(context, stationProfile.getAlarmIntro());
                final StorageDAO localStorageDAO = storageDAO;
                // On a new thread the profile and its ad video data are backed up. Only then is
                // the optional selection hook posted, followed by the step that continues the
                // start.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (localProfile == null) {
                            LogFactory.get().i(StationLoaderHelper.class,
                                    "useSelectedStationProfile: localProfile == null");
                        } else if (localProfile.getStreamUrls() == null) {
                            LogFactory.get().i(StationLoaderHelper.class,
                                    "useSelectedStationProfile: localProfile.getStreamUrls() == null");
                        } else {
                            LogFactory.get().i(StationLoaderHelper.class,
                                    "useSelectedStationProfile: localProfile.getStreamUrls().size() = "
                                            + localProfile.getStreamUrls().size());
                        }
                        localStorageDAO.backupData(StationProfile.class, localProfile);
                        interstitialController.prefs().saveAdVideoData(new AdInterstitialData(localProfile));

                        if (onStationProfileSelected != null) {
                            onStationProfileSelected.setParam(localProfile);
                            handlerWrapper.post(onStationProfileSelected);
                        }
                        handlerWrapper.post(new Runnable() {
                            @Override
                            public void run() {
                                // Without multistation, continueStartMaster carries on the
                                // start. In multistation mode the navigation, current master and
                                // page master loads begin.
                                if (!isMultistation()) {
                                    continueStartMaster.run();
                                } else {
                                    continueLoadSelectedStationProfile(localProfile);
                                }
                            }
                        });
                    }
                });
                t.start();
            }
        });
    }

    /**
     * Load navigation control, current master and page master data.
     */
    public void continueLoadSelectedStationProfile(StationProfile profile) {
        // One count for each of the three loads. Each completion decrements it, and the third (3,
        // 2, 1, 0) opens the main activity unless openMainActivity is null or the wrapper is
        // closed.
        loadObjectsCounter = 3;

        final LoadCompleteListener onLoadComplete = new LoadCompleteListener() {
            @Override
            public void onComplete(Object data) {
                loadObjectsCounter--;
                LogFactory.get().i(StationLoaderHelper.class, "Now loaded:" + data);
                if (loadObjectsCounter <= 0) {
                    System.gc();
                    if (openMainActivity == null ||
                            handlerWrapper.getIsClosed()) {
                        LogFactory.get().i(StationLoaderHelper.class,
                                "Nothing to do. Application closed!");
                    } else {
                        LogFactory.get().i(StationLoaderHelper.class,
                                "Load complete Open main actiity!");
                        handlerPost(openMainActivity);
                    }
                }
            }
        };

        // The navigation, current, RSS and page master urls must all be present in stationProfile;
        // otherwise a single showError lists the missing ones and nothing is loaded.
        boolean hasNavigaton;
        if (!TextUtils.isEmpty(stationProfile.getNavigationControlUrl())) {
            hasNavigaton = true;
        } else {
            hasNavigaton = false;
        }

        boolean hasCurrentMaster;
        if (!TextUtils.isEmpty(stationProfile.getCurrentUrl())) {
            hasCurrentMaster = true;
        } else {
            hasCurrentMaster = false;
        }

        boolean hasTiker;
        if (!TextUtils.isEmpty(stationProfile.getRssUrl())) {
            hasTiker = true;
        } else {
            hasTiker = false;
        }

        boolean hasPageMaster;
        if (!TextUtils.isEmpty(stationProfile.getPageMasterUrl())) {
            hasPageMaster = true;
        } else {
            hasPageMaster = false;
        }
        if (!hasNavigaton || !hasCurrentMaster || !hasTiker || !hasPageMaster) {
            String error = "";
            if (!hasNavigaton) {
                error += " Navigation url is null.";
            }
            if (!hasCurrentMaster) {
                error += " Current master url is null.";
            }
            if (!hasTiker) {
                error += " Tiker url is null.";
            }
            error += " stationProfile:" + stationProfile;
            showError(error);
        } else {
            // The three requests are started one after another, and each completes asynchronously
            // in any order; only the shared counter decides when all are done.
            loadNavigationControll(onLoadComplete);
            loadCurrentMaster(onLoadComplete);
            loadPageMaster(onLoadComplete);
        }
    }


    /**
     * Load Navigation controll data.
     */
    public void loadNavigationControll(final LoadCompleteListener navigationLoaded) {
        final StorageDAO localStorageDAO = storageDAO;
        // Downloads the navigation control from the profile's url. The testing helper may replace
        // the result; a null result, an error or a timeout is fatal and navigationLoaded is not
        // called.
        mirabexHttpUtils.getNavigationControlUrl(stationProfile.getNavigationControlUrl(), handlerWrapper, new DataCallback<NavigationControl>() {
            @Override
            public void onReady(NavigationControl data) {
                LogFactory.get().i(StationLoaderHelper.class, "Parce NavigationControl finished");
                data = testingHelper.prepareTestData(5600, data, context);
                if (data != null) {
                    localStorageDAO.backupData(NavigationControl.class, data);
                    navigationControllCounter = 0;
                    // Only the non-ad menu items count. A control with 5 items, one of them an ad,
                    // sets the counter to 4 and so expects four image callbacks.
                    navigationControllCounter = navigationControllCounter
                            + ((data.getSizeWithoutAd()) * 1);
                    LogFactory.get().i(StationLoaderHelper.class,
                            "NavigationControl counting = " + navigationControllCounter);
                    if (data.getSize() == 0) {
                        LogFactory.get().e(StationLoaderHelper.class, "Menu elements not found!");
                    }
                    final NavigationControl localNavigationData = data;
                    final Runnable autoPodcastsLoaded = new Runnable() {
                        @Override
                        public void run() {
                            downloadMenuImagesAndSliderMaster(localNavigationData, navigationLoaded);
                        }
                    };

                    // +++ auto playlist test setup
                    Object testoPlaylist = testingHelper.prepareTestData(5610, localNavigationData, context,
                            stationProfile, handlerWrapper, autoPodcastsLoaded);
                    if (testoPlaylist != null) {
                        autoPodcastsLoaded.run();
                    }
                    // --- auto playlist test setup
                } else {
                    showError("loadNavigationControll: NavigationControl is null");
                }
            }

            @Override
            public void onError(Exception e) {
                showError("Load Navigation Control: error ", e);
            }

            @Override
            public void onTimeout(SocketTimeoutException e) {
                showError("Load Navigation Control: timeout " + e.getMessage(), e);
            }
        });
    }

    /**
     * Loads each non-ad menu item's enabled image. Each image callback decrements
     * navigationControllCounter, and finishLoad reports "Navigation" once it reaches zero.
     */
    private void downloadMenuImagesAndSliderMaster(final NavigationControl data, final LoadCompleteListener navigationLoaded) {

        LoadImageComplete imageLoaded = new LoadImageComplete() {
            @Override
            public void onComplete(Object data, String imageName) {
                if (data != null) {
                    LogFactory.get().i(StationLoaderHelper.class,
                            "Load `" + imageName + "` image finished = "
                                    + navigationControllCounter);
                } else {
                    LogFactory.get().w(StationLoaderHelper.class,
                            "Load `" + imageName + "` image fail = "
                                    + navigationControllCounter);
                }
                navigationControllCounter--;
                finishLoad(navigationControllCounter, navigationLoaded, "Navigation");
            }
        };

        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                // With no countable items, the navigation load completes at once without touching
                // the executor.
                if (navigationControllCounter <= 0) {
                    finishLoad(navigationControllCounter, navigationLoaded, "Navigation");
                    return;
                }
                final Context localContext = context;
                final ArrayList<MenuItem> arrayWithMenuItems = data.getMenuItems();
                final ImageLoader localImageLoader = imageLoader;
                final ImageDecoder localImageDecoder = imageDecoder;
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The loop runs over the full size, ad entries included, and stops early
                        // when the wrapper closes; in that case the counter never reaches zero.
                        for (int i = 0; i < data.getSize() && !handlerWrapper.getIsClosed(); i++) {
                            MenuItem item = arrayWithMenuItems.get(i);
                            if (!item.getName().equals("ad")) {
                                String name = item.getName() + "_enabled";
                                boolean noEnabled = false;
                                if (StringUtils.isEmpty(item.getEnableUrl()) ||
                                        StringUtils.isEmpty(item.getEnableMd5())) {
                                    noEnabled = true;
                                }
                                // A missing url or md5 still posts a null callback, so the counter
                                // keeps its count and the load can finish.
                                if (noEnabled) {
                                    LogFactory.get().w(StationLoaderHelper.class,
                                            "fail to load Enabled menu image, url is empty!");
                                    handlerPost(null, name, imageLoaded);
                                } else {
                                    // Blocking load on the executor thread. The compression
                                    // drawable is prepared from the same url, name and md5, and
                                    // then the result is posted for counting.
                                    ImageLoaderResult imageLoaderResultEnabled = localImageLoader.
                                            loadImage(item.getEnableUrl(), name, item.getEnableMd5(), true);
                                    SimpleHorizontalCompressionDrawable.loadSimpleHorizontalCompressionDrawable(localContext, item.getEnableUrl(),
                                            name, item.getEnableMd5(), localImageLoader, localImageDecoder);
                                    handlerPost(imageLoaderResultEnabled, name, imageLoaded);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Downloads the current master from the profile's current url, stores it and derives the
     * interstitial image ad data, marked complete, plus the poll setting. Success reports
     * "CurrentMaster"; any failure is fatal and the counter is never decremented.
     */
    private void loadCurrentMaster(final LoadCompleteListener loadComplete) {
        final StorageDAO localStorageDAO = storageDAO;
        mirabexHttpUtils.getCurrentMaster(stationProfile.getCurrentUrl(), handlerWrapper, new DataCallback<CurrentMaster>() {
            @Override
            public void onReady(CurrentMaster data) {
                if (data != null) {
                    LogFactory.get().i(StationLoaderHelper.class, "Current master parse finished");
                    currentMaster = data;
                    localStorageDAO.backupData(CurrentMaster.class, data);
                    AdInterstitialData interstitialData = new AdInterstitialData();
                    interstitialData.setLoadComplete(true);
                    interstitialData.setParameters(data.getAdInterstitialImageParameters());
                    interstitialData.setPartnerId(data.getAdInterstitialImagePartnerId());
                    interstitialData.setSiteId(data.getAdInterstitialImageSiteId());

                    interstitialController.prefs().adInterstitialPool().set(data.getAdInterstitialPoll());
                    interstitialController.prefs().saveAdInterstitialData(interstitialData);

                    handlerPost("CurrentMaster", loadComplete);
                } else {
                    showError("loadCurrentMaster: current master is null");
                }
            }

            @Override
            public void onError(Exception e) {
                showError("loadCurrentMaster: onError", e);
            }

            @Override
            public void onTimeout(SocketTimeoutException e) {
                showError("loadCurrentMaster: onTimeout", e);
            }
        });
    }

    /**
     * Downloads the page master, stores it, and saves its banner ad request properties as JSON in
     * preferences under the SHARED_PAGE_MASTER_AD_PROPERTIES tag, along with its video ad data.
     * Success reports "PageMaster"; failures go to showError.
     */
    private void loadPageMaster(final LoadCompleteListener loadComplete) {
        final StorageDAO localStorageDAO = storageDAO;
        mirabexHttpUtils.getPageMaster(stationProfile.getPageMasterUrl(), handlerWrapper, new DataCallback<PageMaster>() {
            @Override
            public void onReady(PageMaster data) {
                if (data != null) {
                    LogFactory.get().i(StationLoaderHelper.class, "Page master parse finished");
                    pageMaster = data;
                    localStorageDAO.backupData(PageMaster.class, data);

                    AdRequestProperties adRequestProperties = new AdRequestProperties();
                    adRequestProperties.setWidthFromString(data.getAdWidth());
                    adRequestProperties.setHeightFromString(data.getAdHeight());
                    adRequestProperties.setPollTime(data.getAdPoll());
                    adRequestProperties.setAdParameters(data.getAdParamaters());
                    adRequestProperties.setSiteId(data.getAdSiteId());
                    adRequestProperties.setPartnerId(data.getAdPartnerId());
                    adRequestProperties.setTagName(SHARED_PAGE_MASTER_AD_PROPERTIES);
                    JSONSharedPreferencesStorage.save(adRequestProperties, PreferenceManager.getDefaultSharedPreferences(context));

                    AdInterstitialData pageMasterAdVideo = new AdInterstitialData();
                    pageMasterAdVideo.setSiteId(data.getAdVideoSiteId());
                    pageMasterAdVideo.setPartnerId(data.getAdVideoPartnerId());
                    pageMasterAdVideo.setParameters(data.getAdVideoParameters());
                    pageMasterAdVideo.setLoadComplete(true);
                    interstitialController.prefs().savePageMasterAdVideoData(pageMasterAdVideo);
                    handlerPost("PageMaster", loadComplete);
                } else {
                    showError("loadCurrentMaster: current master is null");
                }
            }

            @Override
            public void onError(Exception e) {
                showError("loadCurrentMaster: onError", e);
            }

            @Override
            public void onTimeout(SocketTimeoutException e) {
                showError("loadCurrentMaster: onTimeout", e);
            }
        });
    }

    /**
     * Finish load data.
     *
     * @param counter          counter
     * @param data             will be use for LoadCompleteListener onComplete data parameter
     * @param loadComplete     LoadCompleteListener complete load listener
     */
    private void finishLoad(int counter, Object data, LoadCompleteListener loadComplete) {
        // Forwards the data only once the counter is zero or below; for any positive count nothing
        // happens.
        if (counter <= 0) {
            handlerPost(data, loadComplete);
        }
    }

    /**
     * Same threshold rule, but the listener receives the message string as its data, for example
     * "Navigation".
     */
    private void finishLoad(int counter, LoadCompleteListener loadComplete, String messageParam) {
        if (counter <= 0) {
            if (handlerWrapper != null) {
                if (loadComplete != null) {
                    final String temp = messageParam;
                    final LoadCompleteListener commepleteListener = loadComplete;
                    handlerWrapper.post(new Runnable() {
                        @Override
                        public void run() {
                            commepleteListener.onComplete(temp);
                        }
                    });
                }
            }
        }
    }

    /**
     * Post Runnable to the main thread handler
     */
    public void handlerPost(Runnable runnable) {
        // All three handlerPost overloads do nothing without a wrapper; the two listener variants
        // also ignore a null listener, so optional callbacks can be passed as null.
        if (handlerWrapper != null) {
            handlerWrapper.post(runnable);
        }
    }

    /**
     * Post LoadCompleteListener call to the main thread handler
     */
    public void handlerPost(final Object data, final LoadCompleteListener loadComplete) {
        // The listener is invoked later on the wrapper's looper with the captured data, never on
        // the calling thread.
        if (handlerWrapper != null) {
            if (loadComplete != null) {
                final Object temp = data;
                final LoadCompleteListener listener = loadComplete;
                handlerWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(temp);
                    }
                });
            }
        }
    }

    /**
     * Post LoadImageComplete call to the main thread handler
     * for Image load complete
     */
    public void handlerPost(final Object image, final String name,
                            final LoadImageComplete loadComplete) {
        if (handlerWrapper != null) {
            if (loadComplete != null) {
                final Object tempImage = image;
                final String tempName = name;
                final LoadImageComplete listener = loadComplete;
                handlerWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(tempImage, tempName);
                    }
                });
            }
        }
    }

    /**
     * Listener that should be called when image complete load
     */
    public interface LoadImageComplete {
        /**
         * Called with the loader result, or null on failure or absence, and the name the image was
         * requested under.
         */
        public void onComplete(Object image, String imageName);
    }

    /**
     * Listener that should be called when event complete
     */
    public interface LoadCompleteListener {
        /**
         * Receives the loaded object, a marker string, or null when a load failed.
         */
        public void onComplete(Object data);
    }

    /**
     * Cached multistation flag from app config.
     */
    private Boolean cachedIsMultistation = null;

    /**
     * Get is multistation/master/single station.
     */
    public boolean isMultistation() {
        // Reads the "multistation" config property on the first call only; "1" means multistation
        // and any other value, or none, means single station. Later config changes are not seen.
        if (cachedIsMultistation == null) {
            cachedIsMultistation = new Boolean("1".equals(config.getProperty("multistation")));
        }
        return cachedIsMultistation;
    }

    public StationProfile getStationProfile() {
        return stationProfile;
    }

    public void setStationProfile(StationProfile stationProfile) {
        this.stationProfile = stationProfile;
    }

    public MirabexHttpUtils getMirabexHttpUtils() {
        return mirabexHttpUtils;
    }

    public void setMirabexHttpUtils(MirabexHttpUtils mirabexHttpUtils) {
        this.mirabexHttpUtils = mirabexHttpUtils;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setInterstitialController(InterstitialController interstitialController) {
        this.interstitialController = interstitialController;
    }

    public void setAdSyncController(AdSyncController adSyncController) {
        this.adSyncController = adSyncController;
    }

    public void setAdIdProviderHelper(AdIdProviderHelper adIdProviderHelper) {
        this.adIdProviderHelper = adIdProviderHelper;
    }

    public ImageDecoder getImageDecoder() {
        return imageDecoder;
    }

    public void setImageDecoder(ImageDecoder imageDecoder) {
        this.imageDecoder = imageDecoder;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public StorageDAO getStorageDAO() {
        return storageDAO;
    }

    public void setStorageDAO(StorageDAO storageDAO) {
        this.storageDAO = storageDAO;
    }

    public void setDataManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void setOnStationProfileSelected(RunnableWithParams<StationProfile> onStationProfileSelected) {
        this.onStationProfileSelected = onStationProfileSelected;
    }

    public void setTestingHelper(TestingHelper testingHelper) {
        this.testingHelper = testingHelper;
    }

    public LoadCompleteListener getAfterStationsFirstLoaded() {
        return afterStationsFirstLoaded;
    }

    public void setAfterStationsFirstLoaded(LoadCompleteListener afterStationsFirstLoaded) {
        this.afterStationsFirstLoaded = afterStationsFirstLoaded;
    }

    public Runnable getOpenMainActivity() {
        return openMainActivity;
    }

    public void setOpenMainActivity(Runnable openMainActivity) {
        this.openMainActivity = openMainActivity;
    }

    public Runnable getOnShowErrorMessage() {
        return onShowErrorMessage;
    }

    public void setOnShowErrorMessage(Runnable onShowErrorMessage) {
        this.onShowErrorMessage = onShowErrorMessage;
    }

    public Executor getExecutor() {
        return executor;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public LoadImageComplete getStationProfileImageLoaded() {
        return stationProfileImageLoaded;
    }

    public void setStationProfileImageLoaded(LoadImageComplete stationProfileImageLoaded) {
        this.stationProfileImageLoaded = stationProfileImageLoaded;
    }

    public MultistationMaster getMultistationMaster() {
        return multistationMaster;
    }

    public void setMultistationMaster(MultistationMaster multistationMaster) {
        this.multistationMaster = multistationMaster;
    }


    public Runnable getContinueStartMaster() {
        return continueStartMaster;
    }

    public void setContinueStartMaster(Runnable continueStartMaster) {
        this.continueStartMaster = continueStartMaster;
    }

    public Runnable getContinueStartMultistation() {
        return continueStartMultistation;
    }

    public void setContinueStartMultistation(Runnable continueStartMultistation) {
        this.continueStartMultistation = continueStartMultistation;
    }

    public CurrentMaster getCurrentMaster() {
        return currentMaster;
    }

    public PageMaster getPageMaster() {
        return pageMaster;
    }

    public void setCurrentMaster(CurrentMaster currentMaster) {
        this.currentMaster = currentMaster;
    }

    public void setOmnitureHelper(OmnitureHelper omnitureHelper) {
        this.omnitureHelper = omnitureHelper;
    }

    /**
     * Logs and runs the error callback on the current thread, with no posting to the main looper.
     */
    private void showError(String message) {
        LogFactory.get().e(StationLoaderHelper.class, message);
        onShowErrorMessage.run();
    }

    private void showError(String message, Exception ex) {
        LogFactory.get().e(StationLoaderHelper.class, message, ex);
        onShowErrorMessage.run();
    }

    /**
     * Disposes the wrapper and clears the main references. Threads and closures that copied a
     * field into a local keep their copy.
     */
    public void dispose() {
        handlerWrapper.dispoce();
        stationProfile = null;
        mirabexHttpUtils = null;
        imageLoader = null;
        config = null;
        context = null;
        multistationMaster = null;
        storageDAO = null;
        omnitureHelper = null;
        executor = null;
    }

    public void setTrafficHelper(TrafficHelper trafficHelper) {
        this.trafficHelper = trafficHelper;
    }

    /**
     * Returns null when no profile has been recorded; the other string getters below default to an
     * empty string instead.
     */
    public static String getLastStationProfileKey(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(
                context).getString(SHARED_LAST_STATION_PROFILE_KEY, null);
    }

    public static void setLastStationProfileKey(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString(SHARED_LAST_STATION_PROFILE_KEY, key).commit();
    }

    public static String getLastStationProfileUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(
                context).getString(SHARED_LAST_STATION_PROFILE_URL, null);
    }

    public static void setLastStationProfileUrl(Context context, String url) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString(SHARED_LAST_STATION_PROFILE_URL, url).commit();
    }

    public static String getAlarmIntroUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString
                (SHARED_ALARM_INTRO_URL, "");
    }

    public static void setAlarmIntroUrl(Context context, String url) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString(SHARED_ALARM_INTRO_URL, url).commit();
    }

    public static String getPrerollAudioUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString(SHARED_PREROLL_AUDIO_URL, "");
    }

    public static void setPrerollAudioUrl(Context context, String url) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString(SHARED_PREROLL_AUDIO_URL, url).commit();
    }

    public static long getCloseAlarmDelay(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getLong(SHARED_CLODE_ALARM_DELAY, DEFAULT_CLODE_ALARM_DELAY);
    }

    public static void setCloseAlarmDelay(Context context, long delay) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putLong(SHARED_CLODE_ALARM_DELAY, delay).commit();
    }

    public static String getCallSign(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString(SHARED_STATION_CALLSIGN, "");
    }

    /**
     * Besides storing the call sign, this refreshes the HTTP user agent so later requests carry
     * the new call sign.
     */
    public static void setCallSign(Context context, String callsign) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString(SHARED_STATION_CALLSIGN, callsign).commit();
        MirabexHttpUtils.updateUserAgent(context, callsign);
    }

    public static String getMultistationCallSign(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString(SHARED_MULTISTATION_CALLSIGN, "");
    }

    public static void setMultistationCallSign(Context context, String callsign) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString(SHARED_MULTISTATION_CALLSIGN, callsign).commit();
    }

    public static String getStationGroupName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString(SHARED_STATION_GROUP_NAME, "");
    }

    public static void setStationGroupName(Context context, String groupName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString(SHARED_STATION_GROUP_NAME, groupName).commit();
    }

    public static String getStationStreamUrlSrc(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString(SHARED_STATION_STREAM_URL_SRC, "");
    }

    public static void setStationStreamUrlSrc(Context context, String groupName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString(SHARED_STATION_STREAM_URL_SRC, groupName).commit();
    }

    /**
     * A missing value counts as a first start, so it returns true on a fresh install and after
     * manageFirstStartValue(context, true).
     */
    public static boolean isFirstStart(Context context) {
        boolean hasValueAndItIsFirstStart = PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(SHARED_IS_FITST_START, true);
        return hasValueAndItIsFirstStart;
    }

    /**
     * Passing true removes the flag, which makes the next start a first start again. With false:
     * an absent flag is stored as true, a true flag becomes false, and a false flag stays. On a
     * fresh install, two calls with false leave it true, then false.
     */
    public static void manageFirstStartValue(Context context, boolean clearFirstStartValue) {
        if (clearFirstStartValue) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().
                    remove(SHARED_IS_FITST_START).commit();
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs.contains(SHARED_IS_FITST_START)) {
                if (prefs.getBoolean(SHARED_IS_FITST_START, false)) {
                    prefs.edit().putBoolean(SHARED_IS_FITST_START, false).commit();
                }
            } else {
                prefs.edit().putBoolean(SHARED_IS_FITST_START, true).commit();
            }
        }
    }
}
