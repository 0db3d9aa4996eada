/*
 * Lists the stations from the SelectMultistationParameters passed in the intent and returns the
 * user's choice to the caller as an activity result. Tapping a row finishes with that row's
 * station ID as the result code and an intent whose action is "select". The back button and
 * hardware Back finish with code 0 and action "back", and the now button with code 0 and action
 * "now", so callers tell these apart by action. atlasCache is passed to the row adapter; it is
 * cancelled in onPause and reactivated in onResume.
 */
package com.mirabex.tunekast3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.MultistationItem;
import com.mirabex.tunekast3.utils.SelectMultistationParameters;
import com.mirabex.tunekast3.utils.StationListAdapter;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * Activity displaying listings that contain list of multistations
 * 
 *
 */
public class SelectStationActivity extends BaseAdActivity
{
	/**
	 * Button that closes the screen with the "back" result
	 */
	@InjectView(R.id.select_station_back)
	private Button button_back;
	/**
	 * Button that closes the screen with the "now" result
	 */
	@InjectView(R.id.select_station_now)
	private Button button_now;

	/**
	 * TextView in header of screen
	 */
	@InjectView(R.id.select_station_label)
	private TextView mainLabel;

	/**
	 * Main ListView
	 */
	@InjectView(R.id.select_station_list)
	ListView stationsList;

	@InjectView(R.id.admarvel_container)
	private RelativeLayout adMarvelContainer;

	/**
	 * LayoutInflater
	 */
	private LayoutInflater inflater;

	/**
	 * List of multistation items
	 */
	private ArrayList<MultistationItem> items;

	/**
	 * Bitmaps cache
	 */
	@Inject
	@Named("podcasts_playlist")
	private AtlasCache atlasCache;

	/**
	 * Image loader
	 */
	@Inject
	private ImageLoader loader;

	/**
	 * Image decoder
	 */
	@Inject
	private ImageDecoder decoder;

	/**
	 * Set from the "is_first" extra; when true the now button is hidden, leaving only back and
	 * picking a station.
	 */
	private boolean isFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_station_layout);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Intent intent = getIntent();

		// The caller must put the parameters in the extras under the class's simple name.
		SelectMultistationParameters parameters = (SelectMultistationParameters) intent.getExtras().getSerializable(SelectMultistationParameters.class.getSimpleName());
		
		isFirst = intent.getBooleanExtra("is_first", false);
		String title = intent.getStringExtra("name");
		mainLabel.setText(title);

		items = parameters.getItems();
		
		StationListAdapter adapter = new StationListAdapter(this, R.layout.select_station_item, items);
		adapter.setProperties(handlerWrapper, inflater, new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// A click on a view without a ViewHolder tag is ignored and the screen stays
					// open.
					StationListAdapter.ViewHolder h = (StationListAdapter.ViewHolder) v.getTag();
					if (h != null)
					{
						// The station ID is the result code, so an ID of 0 shares its code with
						// back and now and only the action separates them.
						setResult(h.stationId, new Intent("select"));
						finish();
					}
				}
			}, atlasCache);
		
		stationsList.setScrollingCacheEnabled(false);
		stationsList.setAdapter(adapter);

		button_back.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View v)
				{
					// Отменяемся
					setResult(0, new Intent("back"));
					finish();
				}
			});

		button_now.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View arg0)
				{
					setResult(0, new Intent("now"));
					finish();
				}
			});

		// the "now" button is hidden on the first launch
		if (isFirst)
		{
			button_now.setVisibility(View.GONE);
		} else
		{
			button_now.setVisibility(View.VISIBLE);
		}

		initializeAdBanner();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pending cache work is cancelled while the screen is hidden; onResume reactivates the
		// cache and refreshes the list so rows are bound again.
		atlasCache.cancelAll();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		atlasCache.activate();
		((StationListAdapter) stationsList.getAdapter()).notifyDataSetChanged();

        // autoCloseController's timer starts on each resume, and every key or touch event below
        // resets it before normal dispatch.
        autoCloseController.startTimer();
	}

	/**
	 * Handles the hardware Back button by returning the "back" result
	 */
	@Override
	public void onBackPressed()
	{
		// Отменяемся
		setResult(0, new Intent("back"));
		super.onBackPressed();
	}

	@Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        autoCloseController.reset();
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        autoCloseController.reset();
        return super.dispatchTouchEvent(ev);
    }
}
