/*
 * Drives the main radio player panel: it takes the player layout through setView, and its
 * setupView builds each player control, hands it the shared uiCalculations and the layout,
 * registers some controls with listener codes, and stores each in the controls map under its
 * Controls id. Weather and traffic buttons are created only when the station profile from
 * DataManager has a non-empty weather audio URL or traffic URL. loadImages then gives those
 * buttons backgrounds built from button data saved in the default shared preferences. setActivity
 * and setView must be called before setupView, because setupView uses playerView and loadImages
 * uses the activity for preferences and resources.
 */
package com.mirabex.tunekast3.ui;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.BaseActivity;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.controllers.CurrentPlayingManager;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.ButtonDrawableData;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.ui.controls.MainPlayPauseControl;
import com.mirabex.tunekast3.ui.controls.MainPlayerCurrentText;
import com.mirabex.tunekast3.ui.controls.MainPlayerMenuButton;
import com.mirabex.tunekast3.ui.controls.MainPlayerMuteButton;
import com.mirabex.tunekast3.ui.controls.MainPlayerTrafficButton;
import com.mirabex.tunekast3.ui.controls.MainPlayerWeatherButton;
import com.mirabex.tunekast3.ui.controls.PlayerDebugControl;
import com.google.inject.Inject;

public class RadioPlayer extends UiController {

    /**
     * Player layout given to setView; every control's setupView receives it, and setupPlayerSizes
     * finds the sized child layouts inside it.
     */
    private RelativeLayout playerView;

    /**
     * Set through setActivity; loadImages needs it for shared preferences and resources, and
     * getActivity hands it out.
     */
    private BaseActivity activity;
    /**
     * Only stored and returned here; supplied through setCurrentPlayingManager.
     */
    private CurrentPlayingManager currentPlayingManager;

    /**
     * Injected; setupView and isSupportWeather read the station profile from it and call methods
     * on that profile directly, so the profile must be available before either runs.
     */
    @Inject
    private DataManager dataManager;

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }


    @Override
    public void setView(View view) {
        // Cast to RelativeLayout, so the view passed in must be one, or a ClassCastException is
        // thrown here.
        this.playerView = (RelativeLayout) view;
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public View getView() {
        return playerView;
    }



    @Override
    public int getCategory() {

        return 10;
    }

    @Override
    public boolean isMyContext(int context) {
        // The player claims three audio contexts: radio, an ad before the stream, and breaking
        // news; it reports any other context as not its own.
        return context == AudioServiceController.CONTEXT_RADIO || context == AudioServiceController.CONTEXT_AD_BEFORE_STREAM || context == AudioServiceController.CONTEXT_BREAKING_NEWS;
    }

    /**
     * Same test setupView uses to decide whether to create the weather button: true only when the
     * profile's weather audio URL is neither null nor empty.
     */
    public boolean isSupportWeather(){
        StationProfile profile = dataManager.getStationProfile();

        if (!TextUtils.isEmpty(profile.getWeatherAudioUrl())){
            return true;
        }

        return false;

    }

    @Override
    public void setupView() {
        super.setupView();


        // Runs before any control is built, so the size pairings are already in uiCalculations
        // when it is passed to a control's setupView.
        setupPlayerSizes();


        //Setup main player play/pause control
        MainPlayPauseControl playPauseControl = new MainPlayPauseControl(this, Controls.PLAY_PAUSE);
        // Each control follows the same order: construct it with this player and its Controls id,
        // initialize, setupView with the calculations and layout, then put it in controls under
        // getId, which returns the id given to the constructor.
        playPauseControl.initialize();
        playPauseControl.setupView(uiCalculations, playerView);

        registerListener(playPauseControl, 10, 30, 20, 50, 800, 801, 802, 803, 25);

        controls.put(playPauseControl.getId(), playPauseControl);


        //Setup main player text current song control
        MainPlayerCurrentText currtext = new MainPlayerCurrentText(this, Controls.CURRENT_TEXT);
        currtext.initialize();
        currtext.setupView(uiCalculations, playerView);
        // Gives the text control a fixed starting title and subtitle.
        currtext.setText("Test title", "test subtitle");
        registerListener(currtext, 200, 40, 10, 30, 50, 100, 300, 301);
        controls.put(currtext.getId(), currtext);


        //Setup main player menu button
        MainPlayerMenuButton menuButton = new MainPlayerMenuButton(this, Controls.MENU);
        menuButton.initialize();
        menuButton.setupView(uiCalculations, playerView);
        controls.put(menuButton.getId(), menuButton);


        //Setup main player mute button
        MainPlayerMuteButton muteButton = new MainPlayerMuteButton(this, Controls.MUTE);
        muteButton.initialize();
        muteButton.setupView(uiCalculations, playerView);

        // The mute button uses the single-code form of registerListener, once for 300 and once for
        // 301, which are the same two codes the text control lists among its own.
        registerListener(300, muteButton);
        registerListener(301, muteButton);

        controls.put(muteButton.getId(), muteButton);



        // The profile is read once here and used both to decide which optional buttons exist and
        // to pass the traffic URL to the traffic button.
        StationProfile profile = dataManager.getStationProfile();



        boolean supportWeather = false;
        // TextUtils.isEmpty is true for null as well as for an empty string, so a missing URL also
        // leaves the button out.
        if (!TextUtils.isEmpty(profile.getWeatherAudioUrl())){
            supportWeather = true;
        }

        boolean supportTraffic = false;
        if (!TextUtils.isEmpty(profile.getTrafficUrl())){
            supportTraffic = true;
        }



        if (supportWeather){
            //Setup main player Weather button
            MainPlayerWeatherButton weatherButton = new MainPlayerWeatherButton(this, Controls.WEATHER);
            // Unlike the other controls, the weather button receives the layout's Context, and it
            // receives it before initialize.
            weatherButton.setContext(playerView.getContext());
            weatherButton.initialize();
            weatherButton.setupView(uiCalculations, playerView);
            controls.put(weatherButton.getId(), weatherButton);
        }


        if (supportTraffic){
            //Setup main player Traffic button
            MainPlayerTrafficButton trafficButton = new MainPlayerTrafficButton(this, Controls.TRAFFIC);
            // The traffic URL is set before initialize and setupView, so both steps can already
            // see it.
            trafficButton.setTrafficUrl(profile.getTrafficUrl());
            trafficButton.initialize();
            trafficButton.setupView(uiCalculations, playerView);
            controls.put(trafficButton.getId(), trafficButton);
        }



        // Called only after the optional buttons are in controls, because loadImages fetches them
        // back with getControl and casts them; passing the same two flags means each lookup only
        // happens for a button that was added.
        loadImages(supportWeather, supportTraffic);

        // The debug control, under id Controls.TEST, is added for every station, after the images
        // are loaded.
        PlayerDebugControl debugControl = new PlayerDebugControl(this, Controls.TEST);
        debugControl.initialize();
        debugControl.setupView(uiCalculations, playerView);
        controls.put(debugControl.getId(), debugControl);


    }

    private void setupPlayerSizes() {
        // Each call pairs a dimension resource id with the view it applies to: the whole player,
        // the play and text control rows, and the leftmost and rightmost button areas.
        uiCalculations.setup(R.id.ui_main_player_height, playerView);
        uiCalculations.setup(R.id.ui_main_player_play_controls_height, (View) playerView.findViewById(R.id.player_play_controls_layout));
        uiCalculations.setup(R.id.ui_main_player_text_control_height, (View) playerView.findViewById(R.id.player_text_controls_layout));
        uiCalculations.setup(R.id.ui_main_player_most_left_button, (View) playerView.findViewById(R.id.player_play_left_controls));
        uiCalculations.setup(R.id.ui_main_player_most_right_button, (View) playerView.findViewById(R.id.player_play_right_controls));
    }

    /**
     * For each supported button, this parses the saved button data and, when parsing yields an
     * object, builds a two-entry selector with a pressed image and a catch-all image. Each image
     * comes from the saved file path when that entry exists and its path is non-empty, and
     * otherwise from the bundled weather or traffic drawable. When the parser returns null, the
     * button keeps the background it already has.
     */
    private void loadImages(boolean supportWeather, boolean supportTraffic) {
        //create button selectors
        //load new buttons for weather and traffic
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // One parser instance serves both buttons.
        ButtonDrawableData.Parser parser = new ButtonDrawableData.Parser();
        StateListDrawable bd;
        Resources r;
        BitmapDrawable b;
        if (supportWeather) {
            String weatherData = preferences.getString("SHARED_WEATHER_BUTTON_DATA", "");


            ButtonDrawableData weather = parser.parse(weatherData);

            if (weather != null) {
                bd = new StateListDrawable();
                r = activity.getResources();


                // The pressed state is added before the wildcard because a StateListDrawable uses
                // the first entry whose states match, and StateSet.WILD_CARD matches every state;
                // adding the wildcard first would hide the pressed image.
                if (weather.getPressed() != null && !TextUtils.isEmpty(weather.getPressed().getFilePath())) {

                    b = new BitmapDrawable(r, weather.getPressed().getFilePath());
                    bd.addState(new int[]{android.R.attr.state_pressed}, b);
                } else {
                    bd.addState(new int[]{android.R.attr.state_pressed}, r.getDrawable(R.drawable.ctn_weather_pressed));
                }

                if (weather.getEnabled() != null && !TextUtils.isEmpty(weather.getEnabled().getFilePath())) {
                    b = new BitmapDrawable(r, weather.getEnabled().getFilePath());
                    bd.addState(StateSet.WILD_CARD, b);
                } else {
                    bd.addState(StateSet.WILD_CARD, r.getDrawable(R.drawable.ctn_weather_enabled));
                }
                ((MainPlayerWeatherButton) getControl(Controls.WEATHER)).setBackground(bd);
            }

        }

        // Same steps as the weather branch, with the traffic preference key and the traffic
        // fallback drawables.
        if (supportTraffic) {
            String trafficData = preferences.getString("SHARED_TRAFFIC_BUTTON_DATA", "");

            ButtonDrawableData traffic = parser.parse(trafficData);

            if (traffic != null) {
                bd = new StateListDrawable();
                r = activity.getResources();

                if (traffic.getPressed() != null && !TextUtils.isEmpty(traffic.getPressed().getFilePath())) {

                    b = new BitmapDrawable(r, traffic.getPressed().getFilePath());
                    bd.addState(new int[]{android.R.attr.state_pressed}, b);
                } else {
                    bd.addState(new int[]{android.R.attr.state_pressed}, r.getDrawable(R.drawable.ctn_traffic_pressed));
                }

                if (traffic.getEnabled() != null && !TextUtils.isEmpty(traffic.getEnabled().getFilePath())) {
                    b = new BitmapDrawable(r, traffic.getEnabled().getFilePath());
                    bd.addState(StateSet.WILD_CARD, b);
                } else {
                    bd.addState(StateSet.WILD_CARD, r.getDrawable(R.drawable.ctn_traffic_enabled));
                }
                ((MainPlayerTrafficButton) getControl(Controls.TRAFFIC)).setBackground(bd);
            }
        }
        // Requests a garbage collection once the bitmaps are built; the runtime may ignore the
        // request.
        System.gc();
    }


    /**
     * Ids handed to each control's constructor; setupView stores controls under them and
     * loadImages looks them up with getControl.
     */
    public static class Controls {
        public static final int PLAY_PAUSE = 10;
        public static final int CURRENT_TEXT = 11;
        public static final int DOWLOADS = 12;
        public static final int WEATHER = 13;
        public static final int TRAFFIC = 14;
        public static final int MENU = 15;
        public static final int MUTE    = 16;
        public static final int SEEK = 17;
        public static final int TEST = 1000;
    }

    public CurrentPlayingManager getCurrentPlayingManager() {
        return currentPlayingManager;
    }

    public void setCurrentPlayingManager(CurrentPlayingManager currentPlayingManager) {
        this.currentPlayingManager = currentPlayingManager;
    }

    public BaseActivity getActivity() {
        return activity;
    }

}
