/*
 * Uses BaseActivity's injected dataManager for the station name. The injected
 * AudioServiceController both starts the radio at the end of onCreate and stops all audio from the
 * stop button.
 */
package com.mirabex.tunekast3.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.models.StationProfile;
import com.google.inject.Inject;

import java.util.Date;

import roboguice.inject.InjectView;

/**
 * Opens over the running app when the alarm goes off: it wakes the screen, plays the station and
 * shows the time, the station and the alarm page handed in "alarm_url". Stop silences it and
 * closes the screen.
 */
public class ActivatedAlarmActivity extends BaseActivity {

	public static final String EXTRA_ALARM_URL = "alarm_url";

	@InjectView(R.id.alarm_time)
	private TextView timeTextView;
	@InjectView(R.id.alarm_station)
	private TextView stationTextView;
	@InjectView(R.id.alarm_web_view)
	private WebView webView;
	@InjectView(R.id.alarm_stop)
	private View stopButton;

	@Inject
	private AudioServiceController audioServiceController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the content view, so the window shows over the lock screen, turns the screen
		// on and keeps it on while the alarm is up.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activated_alarm);

		// Shows the time the screen was created, in the device's 12- or 24-hour format; it is not
		// updated afterwards.
		timeTextView.setText(DateFormat.getTimeFormat(this).format(new Date()));
		StationProfile profile = dataManager.getStationProfile();
		// With no station profile, the station view keeps the text from its layout.
		if (profile != null) {
			stationTextView.setText(profile.getDisplayStationName());
		}
		String alarmUrl = getIntent().getStringExtra(EXTRA_ALARM_URL);
		// A missing or empty URL hides the page instead of leaving a blank view.
		if (TextUtils.isEmpty(alarmUrl)) {
			webView.setVisibility(View.GONE);
		} else {
			webView.loadUrl(alarmUrl);
		}

		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				audioServiceController.stopAnyAudio();
				finish();
			}
		});

		// Started last, after the stop button is wired.
		audioServiceController.playRadio();
	}
}
