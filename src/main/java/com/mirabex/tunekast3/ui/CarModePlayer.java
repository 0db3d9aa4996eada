/*
 * Shows a full-screen car mode player over a parent layout and turns touch gestures on its
 * background into radio controls. createView inflates the layout and remembers the parent.
 * setupView builds the exit button, ad panel, icons and status controls and wires the background
 * to a gesture detector, and finalize undoes the screen changes. While the player is shown, the
 * main activity's active touch listener is taken away and kept, then handed back in finalize. A
 * single tap toggles radio playback, a double tap requests the last location and starts weather
 * audio, and a horizontal drag changes the volume.
 */
package com.mirabex.tunekast3.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.ui.controls.CarModeAdPannelControl;
import com.mirabex.tunekast3.ui.controls.CarModeExitButton;
import com.mirabex.tunekast3.ui.controls.CarModeIconsControl;
import com.mirabex.tunekast3.ui.controls.CarModeStateControl;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.mirabex.tunekast3.utils.weather.WeatherAudioListener;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;

public class CarModePlayer extends UiController{

    private RelativeLayout parentView;
    private RelativeLayout playerView;

    private MainActivity mainActivity;
    private GestureDetectorCompat gestureDetector;

    private MainActivity.MotionEventListener mainActivityMotionEventListener;
    private SharedPreferences preferences;

    /**
     * Ids under which the controls are stored in the controls map; each is passed to its control's
     * constructor and read back through getId.
     */
    public static class Controls
    {
        public static final int EXIT_BUTTON = 8001;

        public static final int STATUS_LABEL = 8002;
        public static final int AD_PANEL = 8004;
        public static final int ICONS = 8003;
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public View getView() {
        return playerView;
    }

    public void setMainActivity(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void setView(View view) {
        this.playerView = (RelativeLayout) view;
    }

    @Override
    public boolean isMyContext(int context) {
        // The player claims only the radio, ad-before-stream and breaking-news audio contexts.
        return context == AudioServiceController.CONTEXT_RADIO ||
                context == AudioServiceController.CONTEXT_AD_BEFORE_STREAM ||
                context == AudioServiceController.CONTEXT_BREAKING_NEWS;
    }

    @Override
    public int getCategory() {
        return 10;
    }


    @Override
    public View createView(View parent) {
        this.parentView = (RelativeLayout) parent;
        // Inflated with a null root, so the layout root's own layout params are not applied;
        // setupView sets fill-parent params on it explicitly.
        this.playerView = (RelativeLayout) ((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.car_mode_activity, null);
        return this.playerView;
    }

    @Override
    public void setupView() {
        super.setupView();

        this.preferences = PreferenceManager.getDefaultSharedPreferences(getView().getContext());

        // Each control is initialized before setupView lays it out inside playerView, and is then
        // stored in controls under its id.
        CarModeExitButton exitButton = new CarModeExitButton(this, Controls.EXIT_BUTTON);
        exitButton.initialize();
        exitButton.setupView(uiCalculations, playerView);
        controls.put(exitButton.getId(), exitButton);

        CarModeAdPannelControl adPannel = new CarModeAdPannelControl(this, Controls.AD_PANEL);
        adPannel.initialize();
        adPannel.setupView(uiCalculations, playerView);
        controls.put(adPannel.getId(), adPannel);

        CarModeIconsControl icons = new CarModeIconsControl(this, Controls.ICONS);
        icons.initialize();
        icons.setupView(uiCalculations, playerView);
        controls.put(icons.getId(), icons);

        CarModeStateControl stateControl = new CarModeStateControl(this, Controls.STATUS_LABEL);
        stateControl.initialize();
        stateControl.setupView(uiCalculations, playerView);
        // Only the status control is registered as a listener here, with these integer codes.
        registerListener(stateControl, 10, 30
                , 20, 50, 40
                , 25);
        controls.put(stateControl.getId(), stateControl);

        playerView.setVisibility(View.VISIBLE);

        // set clicks handlers
        View clickableBackground = playerView.findViewById(R.id.car_mode_background);
        // The handler reads gestureDetector when an event arrives, so creating the detector a few
        // lines below still works; the detector's result decides whether the background consumes
        // the touch.
        clickableBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent event) {
                return CarModePlayer.this.gestureDetector.onTouchEvent(event);
            }});

        RelativeLayout.LayoutParams parentViewParameters = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        playerView.setLayoutParams(parentViewParameters);

        gestureDetector = new GestureDetectorCompat(context(), new CustomGestureDetector());

        // mainActivity must already be set through setMainActivity. The activity's current
        // listener is saved and cleared so touches here do not also reach it; finalize puts it
        // back.
        mainActivityMotionEventListener = mainActivity.getActiveTouchListener();
        mainActivity.setActiveTouchListener(null);

    }

    @Override
    public void finalize() {
        super.finalize();

        mainActivity.setActiveTouchListener(mainActivityMotionEventListener);

        // Removes the player from the parent stored in createView and hides that parent as well.
        parentView.removeView(playerView);
        parentView.setVisibility(View.GONE);
    }

    private Context context()
    {
        return getView().getContext();
    }

    private class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener implements GestureDetector.OnGestureListener
    {
        /**
         * Fraction of a volume step not yet applied, carried between scroll events of one gesture
         * and reset in onDown.
         */
        private float pendingVolumeChange;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // onSingleTapConfirmed fires only once the detector has ruled out a double tap, so a
            // double tap does not also toggle playback.
            if(CarModePlayer.this.audioController.isRadioPlaying())
            {
                CarModePlayer.this.audioController.pauseRadio();
                LogFactory.get().i(CarModePlayer.class, "Pause");
            }
            else
            {
                CarModePlayer.this.audioController.playRadio();
                LogFactory.get().i(CarModePlayer.class, "Play");
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The request passes the main activity, a null argument, the explanatory message and
            // true; the result code delivered to the callback is handled below.
            CarModePlayer.this.mainActivity.getLocationProvider().getLastLocation(CarModePlayer.this.mainActivity, null,
                    CarModePlayer.this.mainActivity.getString(R.string.use_your_current_location_message), true,
                    new RunnableWithParams<LocationProvider.RequestResult>() {
                        @Override
                        public void run() {
                            switch (getParam().result)
                            {
                                // Code 0 starts weather audio only when a location came back and
                                // weather audio is not already playing; codes other than 0 and 3
                                // do nothing.
                                case 0:
                                    if(getParam().location != null)
                                    {
                                        if(!CarModePlayer.this.audioController.isWeatherAudioPlay())
                                        {
                                            CarModePlayer.this.audioController.startWeatherAudio(new WeatherAudioListener() {
                                                // Holds the audio service state handed over by
                                                // setStoredAudioServiceState, so onAudioStopped can
                                                // restore what was playing before the weather audio.
                                                private Object audioServiceStoreData;

                                                @Override
                                                public void setStoredAudioServiceState(Object audioServiceStoreData) {
                                                    this.audioServiceStoreData = audioServiceStoreData;
                                                }

                                                @Override
                                                public void onFailReceiveWeather() {
                                                    // Failure callbacks post their dialogs through
                                                    // handler, so the message box is shown on the
                                                    // handler's thread rather than on the thread of the
                                                    // caller.
                                                    CarModePlayer.this.handler.post(new Runnable() {
                                                        public void run() {
                                                            DialogUtils.showMessageBox(context(),
                                                                    context().getString(R.string.weather_service_unavalable));
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailReceiveLocation(final int errorResult) {
                                                    CarModePlayer.this.handler.post(new Runnable() {
                                                        public void run() {
                                                            // Only error codes 0 and 1 show a message; any other
                                                            // code is ignored.
                                                            if (errorResult == 0) {
                                                                DialogUtils.showMessageBox(context(),
                                                                        context().getString(R.string.gps_disallowed));
                                                            } else if (errorResult == 1) {
                                                                DialogUtils.showMessageBox(context(),
                                                                        context().getString(R.string.gps_get_location_problems));
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onAudioStopped() {
                                                    CarModePlayer.this.audioController.restoreCurrent(audioServiceStoreData);
                                                }

                                                @Override
                                                public void onErrorFromService(final String errorMessage) {
                                                    CarModePlayer.this.handler.post(new Runnable() {
                                                        public void run() {
                                                            // errorMessage is not shown; the user sees the fixed
                                                            // incorrect-location text instead.
                                                            DialogUtils.showMessageBox(context(),
                                                                    context().getString(R.string.weather_incorrect_location));
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                    else
                                    {
                                        DialogUtils.showMessageBox(context(),
                                                context().getString(R.string.gps_get_location_problems));
                                    }
                                    break;
                                case 3:
                                    DialogUtils.showMessageBox(context(),
                                            context().getString(R.string.gps_get_location_problems));
                                    break;
                            }
                        }
                    });

            return false;
        }
        @Override
        public boolean onDown(MotionEvent e) {
            // Reset at the start of each gesture so a remainder from an earlier drag does not
            // carry over.
            pendingVolumeChange = 0;
            return false;
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
        @Override
        public void onShowPress(MotionEvent e) {

        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the current x, so a rightward drag gives a
            // positive val and raises the volume. Example: width 1080, a rightward move of 108 px
            // gives distanceX -108, so val is 0.1. With max volume 15 the step is (int)1.5 = 1.
            // The fractional part of each step is carried to the next scroll event of the same
            // gesture, so many short events still add up to a volume change.
            float val = -(distanceX/ CarModePlayer.this.uiCalculations.getScreenWidth());
            float change = CarModePlayer.this.audioController.getMaxVolume()*val + pendingVolumeChange;
            // The cast truncates toward zero, so negative changes keep their fraction too: change
            // -0.7 gives step 0 and pending -0.7, and a next event adding -0.5 gives -1.2, step
            // -1.
            int step = (int) change;
            pendingVolumeChange = change - step;
            int newVolume = CarModePlayer.this.audioController.getVolume()
                    + step;
            LogFactory.get().i(CarModePlayer.class, "Volume changed, on: " + val + ", now:" + newVolume);
            // A step of 0 still calls setVolume, with the unchanged volume.
            CarModePlayer.this.audioController.setVolume(newVolume);
            return false;
        }
        @Override
        public void onLongPress(MotionEvent e) {

        }
    }
}
