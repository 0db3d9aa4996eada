/*
 * Shows the main player's weather button and, on click, broadcasts a request to open a Weather
 * screen with the station profile's weather URL. RoboGuice injects the dependencies in initialize,
 * using the context from setContext, so setContext must come before initialize. Each click posts a
 * runnable to the RadioPlayer handler, and that runnable calls requestWeather.
 */
package com.mirabex.tunekast3.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.ui.RadioPlayer;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.mirabex.tunekast3.utils.weather.WeatherHelper;
import com.google.inject.Inject;

import java.util.HashMap;

import roboguice.RoboGuice;

public class MainPlayerWeatherButton extends UiControl {
	
	private RelativeLayout layout;
	private View button;
	
	@Inject
	private WeatherHelper weatherHelper;

	@Inject
	private DataManager dataManager;

	@Inject
	private LocationProvider locationProvider;
	
	private Context context;

	public MainPlayerWeatherButton(UiController player, int id) {
		super(player, id);
	}

    /**
     * The same context sends the local broadcast, so it must also be set before any click.
     */
    public void setContext(Context context) {
        this.context = context;
    }

	@Override
	public String getName() {
		return "Weather controller";
	}
	
	@SuppressWarnings("deprecation")
	public void setBackground(Drawable d) {
		if (button != null) {
			((ImageView)button).setImageDrawable(d);
		}
	}

    @Override
    public void initialize() {
        super.initialize();
        // Fills the @Inject fields from the given context. dataManager stays null until this runs,
        // and requestWeather reads it.
        RoboGuice.injectMembers(context, this);
    }

	@Override
	public void setupView(UiCalculations calculations, View root) {
		super.setupView(calculations, root);
		layout = (RelativeLayout) root.findViewById(R.id.player_weather_layout);
		button = root.findViewById(R.id.player_weather_image_view);
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                ((RadioPlayer)player).getHandler().post(requestWeatherRunnable);
			}
		};
		
		button.setOnClickListener(onClickListener);
		layout.setOnClickListener(onClickListener);
		
		layout.setVisibility(View.VISIBLE);

		calculations.setup(R.id.ui_main_player_button_layout_width, layout);
		calculations.setup(R.id.ui_main_player_button_size, button);		
	}

    /**
     * Built together with the object, so every click posts this same instance.
     */
    private Runnable requestWeatherRunnable = new Runnable() {
        @Override
        public void run() {
            requestWeather();
        }
    };

	private void requestWeather() {
		// open the weather screen with the station's weather url
		StationProfile profile = dataManager.getStationProfile();
		// With no station profile the click does nothing. Otherwise the profile's weather URL is
		// sent, even if it is null.
		if (profile != null) {
			Intent intent = new Intent();
			intent.setAction("com.mirabex.WEREAM.menuItemClicked");
			intent.putExtra("com.mirabex.WEREAM.menuItemExtras", "Weather");
			intent.putExtra("nxt_scrn_title", "Weather");
			intent.putExtra("nxt_scrn_url", profile.getWeatherUrl());
			// A local broadcast: only receivers registered with LocalBroadcastManager in this
			// process get the intent.
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
	
	@Override
	public HashMap<String, View> listUsedViews() {
		HashMap<String, View> views = new HashMap<String, View>();
		views.put("layout", layout);
		views.put("button", button);
		return views;
	}
}
