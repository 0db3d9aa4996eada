/*
 * Runs the app's main screen. On create it restores the stored navigation control, page master,
 * current master and alarm setup, builds the radio player and main menu through uiManager, and has
 * the object manager prepare the vertical list. The current master is shown page by page in a
 * ViewSwitcher: a handler runnable moves to the next page every CURRENT_MASTER_PAGE_TIME
 * milliseconds, and currentMasterListener swaps in a whole new master when the playing manager
 * loads one. Every touch passes through dispatchTouchEvent, which records the time and offers the
 * event first to activeTouchListener. Menu clicks arrive as broadcasts, and onMenuItem maps each
 * name to an in-place action, another screen or a slider broadcast.
 */
package com.mirabex.tunekast3.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.admarvel.android.ads.AdMarvelView;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.utils.SliderOrCurrentMasterBroadcastReceiver;
import com.mirabex.tunekast3.activities.utils.TimerViewSetup;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.controllers.BroadcastManager;
import com.mirabex.tunekast3.controllers.CurrentMasterFactory;
import com.mirabex.tunekast3.controllers.CurrentPlayingManager;
import com.mirabex.tunekast3.controllers.ObjectManager;
import com.mirabex.tunekast3.controllers.ObjectManagerHelper;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.AlarmSetup;
import com.mirabex.tunekast3.models.CurrentMaster;
import com.mirabex.tunekast3.models.NavigationControl;
import com.mirabex.tunekast3.models.PageMaster;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.modules.NielsenHelper;
import com.mirabex.tunekast3.test.TestPoint;
import com.mirabex.tunekast3.ui.MenuController;
import com.mirabex.tunekast3.ui.ShareController;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.mirabex.tunekast3.utils.JSONSharedPreferencesStorage;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.StorageDAO;
import com.mirabex.tunekast3.utils.ads.AdMarvelFactory;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.mirabex.tunekast3.utils.weather.WeatherAudioListener;
import com.mirabex.tunekast3.verticalui.VerticalUiController;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Calendar;

/**
 * The main screen, started by the splash once the station is loaded: the current master's
 * artwork, the vertical UI of the page master's blocks, the radio player and, behind them, the
 * menu of the navigation control. Menu clicks and player buttons reach it as local broadcasts.
 */
public class MainActivity extends BaseAdActivity {

    /**
     * Set while a main screen (or the splash that leads to it) is running, so a second launch
     * closes itself.
     */
    public static boolean mainActivityRunning = false;

    /**
     * How long each page of the current master shows before the switcher moves on to the next.
     */
    public static final int CURRENT_MASTER_PAGE_TIME = 5000;

    /**
     * Receives the screen's touches before its views do; returns true to consume one.
     */
    public interface MotionEventListener {
        /**
         * Called from dispatchTouchEvent with each event before the view tree sees it. Returning
         * true stops the event there, so no view receives it.
         */
        boolean onMotionEvent(MotionEvent event);
    }

    /**
     * Looked up once in onCreate and left public, so any code holding this activity can change
     * them.
     */
    public View timerLayout;
    public TextView timerTextLabel;
    public TextView timerTextTimer;
    public TextView timerTextHit;

    /**
     * Supplies the gesture listener and the up-press check used by activeTouchListener, and is
     * told of this screen's resume, pause and destroy.
     */
    @Inject
    private VerticalUiController verticalUiController;
    /**
     * The cache bound under the name "current_master", handed to every CurrentMasterFactory built
     * in showCurrentMaster.
     */
    @Inject
    @Named("current_master")
    private AtlasCache currentMasterAtlasCache;
    /**
     * Source of the opt-out page address for the NIELSEN_MENU_NAME item.
     */
    @Inject
    private NielsenHelper nielsenHelper;

    /**
     * Started in onResume, stopped in onPause and disposed in onDestroy. It delivers new current
     * masters to currentMasterListener and keeps the last loaded one for currentTitle.
     */
    private CurrentPlayingManager currentPlayingManager;
    /**
     * The master restored from storage in onCreate, shown first and kept for
     * getStartCurrentMaster; it may be null.
     */
    private CurrentMaster startCurrentMaster;
    /**
     * Builds the pages of the shown master. It is null until the first non-null master arrives,
     * and each later master replaces it after dispose.
     */
    private CurrentMasterFactory currentMasterFactory;
    /**
     * Holds at most two pages: the one shown and the one brought in by the last move.
     */
    private ViewSwitcher currentMasterSwitcher;
    /**
     * Never null after onCreate, because a fresh AlarmSetup is used when none was stored.
     */
    private AlarmSetup alarmSetup;
    /**
     * Gets every touch first. Set in onCreate to the vertical UI's gesture handling and
     * replaceable through setActiveTouchListener; null lets all touches through to the views.
     */
    private MotionEventListener activeTouchListener;
    /**
     * Wall-clock milliseconds of the last touch, or of onCreate before any touch; read through
     * getLastActionTime.
     */
    private long lastActionTime;
    /**
     * Parent the car mode player is built into when the CAR_MODE item arrives.
     */
    private ViewGroup carModeContainer;
    /**
     * Parent the share menu is built into for DO_SHARE.
     */
    private ViewGroup shareContainer;
    /**
     * Banner container, sized by uiCalculations in onCreate and handed to the base class through
     * getAdBannerContainer.
     */
    private ViewGroup adMarvelContainer;
    private AdMarvelView adMarvelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set again in onResume and cleared in onDestroy only when the activity is finishing, so a
        // destroy for a configuration change leaves it true.
        mainActivityRunning = true;
        setContentView(R.layout.main);
        // Starts the idle clock at creation, so getLastActionTime is never zero, even before the
        // first touch.
        setLastActionTime();

        timerLayout = findViewById(R.id.timer_layout);
        timerTextLabel = (TextView) findViewById(R.id.timer_label);
        timerTextTimer = (TextView) findViewById(R.id.timer_timer);
        timerTextHit = (TextView) findViewById(R.id.timer_hint);
        carModeContainer = (ViewGroup) findViewById(R.id.car_mode_container);
        shareContainer = (ViewGroup) findViewById(R.id.share_container);
        adMarvelContainer = (ViewGroup) findViewById(R.id.admarvel_view_layout_background);
        adMarvelView = (AdMarvelView) findViewById(R.id.main_ad_view);

        // May be null; each later use of the profile checks for that.
        StationProfile profile = dataManager.getStationProfile();
        // Each restoreData may return null. Only the alarm setup gets a default here; the others
        // are passed on as they are.
        NavigationControl navigationControl = (NavigationControl) storageDAO.restoreData(NavigationControl.class);
        PageMaster pageMaster = (PageMaster) storageDAO.restoreData(PageMaster.class);
        startCurrentMaster = (CurrentMaster) storageDAO.restoreData(CurrentMaster.class);
        alarmSetup = (AlarmSetup) storageDAO.restoreData(AlarmSetup.class);
        if (alarmSetup == null) {
            alarmSetup = new AlarmSetup();
        }

        // Created and given its listener before the radio player, which receives it, so the player
        // and the switcher share one manager.
        currentPlayingManager = new CurrentPlayingManager(new CurrentPlayingManager.MainActivityAdapter(this));
        currentPlayingManager.registerListener(currentMasterListener);
        uiManager.createRadioPlayer(this, handlerWrapper, currentPlayingManager);
        uiManager.createMainMenu(this, handlerWrapper, navigationControl);

        // Prepares the vertical list in one chained call. The headline count is the profile's own,
        // or Integer.MAX_VALUE when no profile is loaded.
        ObjectManagerHelper.Builder.create(this, objectManager, ObjectManager.Initializer.MAIN_ACTIVITY)
                .setStorageDAO(storageDAO)
                .setStationProfile(profile)
                .setListView((ListView) findViewById(R.id.vertical_list_view))
                .setTempViewHolder((ViewGroup) findViewById(R.id.vertical_temp_holder))
                .setAdMarvelHidedLayout((ViewGroup) findViewById(R.id.admarvel_hided_layout))
                .setPageMaster(pageMaster)
                .setHandlerWrapper(handlerWrapper)
                .setRssHeadlines(profile == null ? Integer.MAX_VALUE : profile.getRssHeadlines())
                .prepareAll();

        // Built on the vertical UI's listener, so gestures anywhere on the screen, routed through
        // dispatchTouchEvent, reach that controller.
        final GestureDetector gestureDetector = new GestureDetector(this, verticalUiController.getGestureDetectorListener());
        activeTouchListener = new MotionEventListener() {
            @Override
            public boolean onMotionEvent(MotionEvent event) {
                // Both handlers always run: the up-press check is computed first, and the detector
                // sits on the left of the OR. The event counts as consumed if either one consumes
                // it.
                boolean completed = verticalUiController.checkUpPressedAction(event);
                return gestureDetector.onTouchEvent(event) || completed;
            }
        };

        ((UiCalculations.MainPlayerAdsCalculation) uiCalculations.getCalculation(R.id.admarvel_view_layout_background))
                .cache(uiCalculations, pageMaster);
        // The ad calculation caches the page master before setup applies it to the banner
        // container, and the banner is started only after that.
        uiCalculations.setup(R.id.admarvel_view_layout_background, adMarvelContainer);
        initializeAdBanner();

        currentMasterSwitcher = (ViewSwitcher) findViewById(R.id.current_master_switcher);
        // Returns true for every event, so no touch on the switcher goes further. Only ACTION_UP
        // is passed to the factory as a click, and only once a factory exists.
        currentMasterSwitcher.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && currentMasterFactory != null) {
                    currentMasterFactory.checkClick(event);
                }
                return true;
            }
        });
        // A null restored master leaves the switcher empty until the playing manager delivers one.
        showCurrentMaster(startCurrentMaster);
        // Starts the page loop. The runnable reposts itself after each run, whether or not a page
        // changed.
        handlerWrapper.postDelayed(nextCurrentMasterPage, CURRENT_MASTER_PAGE_TIME);

        // Both receivers are registered through the group adapter that getBroadcastGroupAdapter
        // exposes.
        broadcastManager.getAndRegister(broadcastGroupAdapter, menuItemReceiver, MenuController.ACTION_MENU_ITEM_CLICKED);
        broadcastManager.getAndRegister(broadcastGroupAdapter, new SliderOrCurrentMasterBroadcastReceiver(this),
                "com.mirabex.WEREAM.sliderOrCurrentMasterItemClicked");

        // Runs after the player and menu exist, since it may start radio playback at once.
        startAlarmPlayback();
        testingHelper.test(TestPoint.TestMainActivity.CAN_MAKE_SOME_WORK, this);
    }

    /**
     * The splash passes an alarm start through preferences; the radio then starts by itself.
     */
    private void startAlarmPlayback() {
        // Either flag starts playback. Both are removed before playing, so a later start of this
        // screen does not replay the alarm.
        boolean alarm = preferences.getBoolean("EXTRA_START_MAIN_AND_PLAY_ALARM", false)
                || preferences.getBoolean("EXTRA_START_MAIN_ONE_MINUTE_BEFORE", false);
        // commit writes synchronously, so the flags are gone before playRadio runs.
        preferences.edit().remove("EXTRA_START_MAIN_AND_PLAY_ALARM").remove("EXTRA_START_MAIN_ONE_MINUTE_BEFORE").commit();
        if (alarm) {
            audioServiceController.playRadio();
        }
    }

    /**
     * Called by currentPlayingManager with a newly loaded master, which is carried as the
     * runnable's parameter.
     */
    private RunnableWithParams<CurrentMaster> currentMasterListener = new RunnableWithParams<CurrentMaster>() {
        @Override
        public void run() {
            showCurrentMaster(getParam());
        }
    };

    /**
     * Returns at once on null and keeps the shown master. Otherwise the old factory is disposed
     * before a new one replaces it, and the switcher restarts with that factory's current page as
     * its only child, at index 0.
     */
    private void showCurrentMaster(CurrentMaster currentMaster) {
        if (currentMaster == null) {
            return;
        }
        if (currentMasterFactory != null) {
            currentMasterFactory.dispose();
        }
        currentMasterFactory = new CurrentMasterFactory(this, currentMaster, currentMasterAtlasCache, uiCalculations.getScreenWidth());
        currentMasterSwitcher.removeAllViews();
        currentMasterSwitcher.addView(currentMasterFactory.createPage(currentMasterFactory.getCurrentPageNumber()));
        currentMasterSwitcher.setDisplayedChild(0);
    }

    /**
     * Shows the factory's next page in the switcher, in turn, so that every item of the current
     * master comes up and a click acts on the one shown.
     */
    private Runnable nextCurrentMasterPage = new Runnable() {
        @Override
        public void run() {
            // When there is no factory, or nextPage returns false, the run only reposts itself.
            if (currentMasterFactory != null && currentMasterFactory.nextPage()) {
                if (currentMasterSwitcher.getChildCount() > 1) {
                    // Example: with two children, the one not shown is removed before the new page
                    // is added, so showNext brings in the new page and the count stays at two.
                    currentMasterSwitcher.removeView(currentMasterSwitcher.getNextView());
                }
                currentMasterSwitcher.addView(currentMasterFactory.createPage(currentMasterFactory.getCurrentPageNumber()));
                currentMasterSwitcher.showNext();
            }
            // Reposted at the end of every run, whatever happened, so the loop keeps going on the
            // same handler.
            handlerWrapper.postDelayed(this, CURRENT_MASTER_PAGE_TIME);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Set again here so the flag is true while this screen is in front, even if a finishing
        // instance cleared it.
        mainActivityRunning = true;
        // Paired with stop in onPause, so current master updates arrive only while the screen is
        // resumed.
        currentPlayingManager.start();
        verticalUiController.onResumeActivity(this);
        // Posted rather than run directly, so the timer views are set up after the resume
        // finishes.
        handlerWrapper.post(new TimerViewSetup(this));
        interstitialController.startPollIfNotRun();
    }

    @Override
    public void onGoForaground() {
        super.onGoForaground();
        // Besides the base class's handling, restarts the interstitial poll timer each time the
        // app comes to the foreground.
        interstitialController.startPollTimer(true, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        currentPlayingManager.stop();
        verticalUiController.onPauseActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate built before the base class's destroy. The factory exists only if
        // a master was ever shown.
        currentPlayingManager.dispose();
        if (currentMasterFactory != null) {
            currentMasterFactory.dispose();
        }
        verticalUiController.dispose();
        uiManager.finalization();
        // Only a finishing destroy clears the flag; a destroy followed by re-creation keeps it
        // set.
        if (isFinishing()) {
            mainActivityRunning = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        MenuController menu = (MenuController) uiManager.getPlayer(UiController.Category.MAIN_MENU);
        // Back closes one layer per press: first the share menu or car mode player, then an open
        // or opening menu, and only then the activity. Because of the short-circuit, removing the
        // share menu leaves car mode for the next press.
        if (uiManager.removeShareMenu() || uiManager.removeCarModePlayer()) {
            return;
        }
        if (menu != null && menu.isOpenOrOpening()) {
            menu.closeMenu();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch counts as user action, including touches the listener then consumes.
        setLastActionTime();
        if (activeTouchListener != null && activeTouchListener.onMotionEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Menu items, the player's menu button and the weather button arrive here by name. Names
     * without a screen of their own go on as a slider click of the item's view type.
     */
    private BroadcastReceiver menuItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any of the four extras may be missing, and onMenuItem then gets null for it.
            onMenuItem(intent.getStringExtra(MenuController.EXTRAS_MENU_ITEM), intent.getStringExtra("nxt_scrn_url"),
                    intent.getStringExtra("nxt_scrn_title"), intent.getStringExtra("view_type"));
        }
    };

    /**
     * Dispatches by name. Some actions act in place and leave screen null; others set screen and
     * extras on the shared intent, which is opened at the end. A name matching no action goes on
     * as a slider broadcast, but only with a non-empty url; otherwise nothing happens.
     */
    private void onMenuItem(String name, String url, String title, String viewType) {
        StationProfile profile = dataManager.getStationProfile();
        // Empty when no profile is loaded, so the share menu and the playlist and SMS screens
        // still get a string.
        String stationName = profile == null ? "" : profile.getDisplayStationName();
        Intent intent = new Intent();
        intent.putExtra("nxt_scrn_url", url);
        intent.putExtra("nxt_scrn_title", title);
        Class<?> screen = null;
        // Each test calls equals on the constant, so a null name matches no branch and falls
        // through to the url check.
        if (MenuController.MenuActions.OPEN_MENU.equals(name)) {
            ((MenuController) uiManager.getPlayer(UiController.Category.MAIN_MENU)).openCloseMenu();
        } else if (MenuController.MenuActions.EXIT.equals(name)) {
            finish();
        } else if (MenuController.MenuActions.CAR_MODE.equals(name)) {
            // Builds car mode into its own container; back removes it again.
            uiManager.createCarModePlayer(carModeContainer, this);
        } else if (MenuController.MenuActions.DO_SHARE.equals(name)) {
            uiManager.createShareMenu(this, handlerWrapper, shareContainer, ShareController.TYPE_STATION, currentTitle(),
                    profile == null ? null : profile.getLogoUrl(), profile == null ? null : profile.getAppSharingUrl(),
                    stationName, stationName);
        } else if (MenuController.MenuActions.PLAYLIST_MENU_NAME.equals(name) || MenuController.MenuActions.MOSTPLAYED_MENU_NAME.equals(name)) {
            intent.putExtra("station_name", stationName);
            screen = PlaylistActivity.class;
        } else if (MenuController.MenuActions.PODCAST_MENU_NAME.equals(name) || MenuController.MenuActions.PODCAST_SHOWS_MENI_NAME.equals(name)
                || MenuController.MenuActions.VIDEOS_MENU_NAME.equals(name)) {
            // One screen serves podcasts and videos; the flag is true only for the videos item.
            intent.putExtra("isVideo", MenuController.MenuActions.VIDEOS_MENU_NAME.equals(name));
            screen = PodcastActivity.class;
        } else if (MenuController.MenuActions.SCHEDULE_MENU_NAME.equals(name)) {
            screen = ScheduleActivity.class;
        } else if (MenuController.MenuActions.DOWNLOADS_MENU_NAME.equals(name)) {
            screen = DownloadsActivity.class;
        } else if (MenuController.MenuActions.TRAFFIC_NAME.equals(name)) {
            screen = TrafficActivity.class;
        } else if (MenuController.MenuActions.MULTI_STATION_MENU_NAME.equals(name)) {
            screen = MultistationActivity.class;
        } else if (MenuController.MenuActions.SETTINGS_MENU_NAME.equals(name)) {
            screen = SettingsActivity.class;
        } else if (MenuController.MenuActions.TEXT_STATION.equals(name) || MenuController.MenuActions.SMS_STATION.equals(name)) {
            intent.putExtra(SmsStationActivity.CONTENT_URL_PARAMETER, url);
            intent.putExtra(SmsStationActivity.STATION_NAME_PARAMETER, stationName);
            screen = SmsStationActivity.class;
        } else if (MenuController.MenuActions.YOUTUBE_MENU_NAME.equals(name)) {
            screen = YoutubeChannelActivity.class;
        } else if (MenuController.MenuActions.WEATHER_MENU_NAME.equals(name)) {
            playWeather();
        } else if (MenuController.MenuActions.NIELSEN_MENU_NAME.equals(name)) {
            // As the settings screen does: Nielsen's opt-out page, which hands the choice to its module.
            String optOutUrl = nielsenHelper.getOupOutUrl();
            // With no opt-out address a message is shown instead, and screen stays null, so
            // nothing opens.
            if (TextUtils.isEmpty(optOutUrl)) {
                DialogUtils.showMessageBox(this, getString(R.string.nielsen_no_opt_out_url));
            } else {
                intent.putExtra(WebContentActivity.EXTRA_CONTENT_URL, optOutUrl);
                intent.putExtra(WebContentActivity.EXTRA_CONTENT_TITLE, getString(R.string.nielsen_no_opt_out_title));
                screen = NielsenSetupActivity.class;
            }
        } else if (!TextUtils.isEmpty(url)) {
            // Example: a name with no match, a url and an empty viewType sends action_type "web2",
            // that url, and the title as both lines to the slider receiver registered in onCreate.
            Intent slider = new Intent("com.mirabex.WEREAM.sliderOrCurrentMasterItemClicked");
            slider.putExtra("action_type", TextUtils.isEmpty(viewType) ? "web2" : viewType);
            slider.putExtra("action_url", url);
            slider.putExtra("line1", title);
            slider.putExtra("line2", title);
            // Sent through the local broadcast manager, so it stays within the app.
            android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(slider);
        }
        // Only branches that chose a screen open one. The class is set on the intent and also
        // passed to openActivity, and the package ties the intent to this app.
        if (screen != null) {
            intent.setClass(this, screen);
            intent.setPackage(getPackageName());
            MirabexAppUtils.openActivity(this, screen, intent);
        }
    }

    /**
     * Plays the weather audio for where the user is, as car mode's double tap does: the location
     * first, then the audio; a message when there is no location.
     */
    private void playWeather() {
        // The location comes first. Result 0 with a location starts the weather audio unless it is
        // already playing; result 0 without a location, or result 3, shows a location message; any
        // other result shows nothing here.
        locationProvider.getLastLocation(this, null, getString(R.string.use_your_current_location_message), true,
                new RunnableWithParams<LocationProvider.RequestResult>() {
                    @Override
                    public void run() {
                        if (getParam().result == 0 && getParam().location != null) {
                            if (!audioServiceController.isWeatherAudioPlay()) {
                                audioServiceController.startWeatherAudio(weatherAudioListener);
                            }
                        } else if (getParam().result == 0 || getParam().result == 3) {
                            showMessage(R.string.gps_get_location_problems);
                        }
                    }
                });
    }

    /**
     * Handed to startWeatherAudio. It keeps the audio service state the controller gives it and
     * passes that state back to restoreCurrent when the weather audio stops.
     */
    private WeatherAudioListener weatherAudioListener = new WeatherAudioListener() {
        private Object storedAudioServiceState;

        @Override
        public void setStoredAudioServiceState(Object storedAudioServiceState) {
            this.storedAudioServiceState = storedAudioServiceState;
        }

        @Override
        public void onFailReceiveLocation(int reason) {
            // Only reasons 0 and 1 show a message, each with its own text; other reasons are
            // silent.
            if (reason == 0 || reason == 1) {
                showMessage(reason == 0 ? R.string.gps_disallowed : R.string.gps_get_location_problems);
            }
        }

        @Override
        public void onErrorFromService(String errorMessage) {
            showMessage(R.string.weather_incorrect_location);
        }

        @Override
        public void onFailReceiveWeather() {
            showMessage(R.string.weather_service_unavalable);
        }

        @Override
        public void onAudioStopped() {
            audioServiceController.restoreCurrent(storedAudioServiceState);
        }
    };

    /**
     * Posted to the handler, so callers on any thread pass the dialog to the handler's thread.
     */
    private void showMessage(final int message) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showMessageBox(MainActivity.this, getString(message));
            }
        });
    }

    /**
     * The second line of the first item of the last loaded master, or an empty string when there
     * is no master or it has no items; used as the share title.
     */
    private String currentTitle() {
        CurrentMaster master = currentPlayingManager.getLastLoaded();
        if (master != null && master.getSize() > 0) {
            return master.getCurrentMasterItem(0).getLine2();
        }
        return "";
    }

    @Override
    protected AdRequestProperties createAdBannerProperties() {
        // The page master's ad properties, stored as JSON in preferences under
        // "SHARED_PAGE_MASTER_AD_PROPERTIES".
        return JSONSharedPreferencesStorage.get("SHARED_PAGE_MASTER_AD_PROPERTIES", AdRequestProperties.class, preferences);
    }

    @Override
    protected ViewGroup getAdBannerContainer() {
        return adMarvelContainer;
    }

    @Override
    protected AdMarvelView getAdMarvelView() {
        return adMarvelView;
    }

    public BroadcastManager.BroadcastGroupAdapter getBroadcastGroupAdapter() {
        return broadcastGroupAdapter;
    }

    public CurrentMaster getStartCurrentMaster() {
        return startCurrentMaster;
    }

    public MotionEventListener getActiveTouchListener() {
        return activeTouchListener;
    }

    /**
     * Replaces the hook that dispatchTouchEvent consults; null lets every touch go straight to the
     * views.
     */
    public void setActiveTouchListener(MotionEventListener activeTouchListener) {
        this.activeTouchListener = activeTouchListener;
    }

    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public AdMarvelFactory getAdMarvelFactory() {
        return adMarvelFactory;
    }

    public AudioServiceController getAudioServiceController() {
        return audioServiceController;
    }

    public AlarmSetup getAlarmSetup() {
        return alarmSetup;
    }

    public StorageDAO getStorageDAO() {
        return storageDAO;
    }

    public long getLastActionTime() {
        return lastActionTime;
    }

    public void setLastActionTime() {
        // Wall-clock milliseconds, taken on each touch in dispatchTouchEvent and once in onCreate.
        lastActionTime = Calendar.getInstance().getTimeInMillis();
    }
}
