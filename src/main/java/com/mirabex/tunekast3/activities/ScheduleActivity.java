/*
 * Shows a station's weekly schedule, fetched from the URL in the "nxt_scrn_url" extra, in either
 * station time or local time, switched by two radio buttons. Station time is fetched directly.
 * Local time first gets the device location through locationProvider, then requests the schedule
 * with longitude, latitude and the current Unix time. generateAdapter turns each mode's result
 * into one ArrayAdapter and caches it, so switching back reuses it without a new request. Every
 * switch or fetch takes a new ID from a shared counter, and callbacks act only while their ID is
 * still the latest, so a late answer for a mode the user has left is dropped.
 */
package com.mirabex.tunekast3.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admarvel.android.ads.AdMarvelView;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.location.LocationPair;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.location.LocationReceiver;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.Schedule;
import com.mirabex.tunekast3.models.ScheduleItem;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.mirabex.tunekast3.utils.GoogleAnalytics;
import com.mirabex.tunekast3.utils.JSONSharedPreferencesStorage;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * <p>
 * Activity for displaying Schedule List
 * </p>
 * 
 */
public class ScheduleActivity extends BaseAdActivity
{

	/**
	 * The two values currentTypeOfSchedule takes while the screen is open; it is set to null by
	 * the header back button, onBackPressed and onDestroy.
	 */
	private final static String TYPE_STATION_TIME = "stationTime";

	private final static String TYPE_LOCAL_TIME = "localTime";

	/**
	 * The activity itself, set in onCreate; generateAdapter uses it to get the layout inflater and
	 * to build the adapter.
	 */
	private Context context;

	@InjectView(R.id.admarvel_view)
	private AdMarvelView adMarvelView;
	@InjectView(R.id.admarvel_container)
	private RelativeLayout adMarvelContainer;

	@InjectView(R.id.schedule_layout)
	private ViewGroup scheduleLayout;

	@Inject
	private MirabexHttpUtils mirabexHttpUtils;

	/**
	 * Button that go back to previous screen on click
	 */
	@InjectView(R.id.header_back_button)
	private Button backButton;

	/**
	 * Station time button
	 */
	@InjectView(R.id.schedule_station_time)
	private RadioButton stationTimeButton;

	
	
	/**
	 * Local time button
	 */
	@InjectView(R.id.schedule_local_time)
	private RadioButton localTimeButton;

	/**
	 * ListView of schedules
	 */
	@InjectView(R.id.schedule_listview)
	private ListView scheduleListView;

	/**
	 * TextView in header of screen
	 */
	@InjectView(R.id.header_title_textview)
	private TextView headerTitleTextView;

	/**
	 * Animation witch displayed when data is loading
	 */
	@InjectView(R.id.indicator_image_view)
	private ImageView indicatorImageView;

	/**
	 * Schedule endpoint from the "nxt_scrn_url" extra; both the station-time and the local-time
	 * requests use it.
	 */
	private String url;

	private String title;
	/**
	 * Adapter of stationTime
	 */
	private ArrayAdapter<ScheduleItem> stationTimeAdapter = null;
	/**
	 * Adapter of localTime
	 */
	private ArrayAdapter<ScheduleItem> localTimeAdapter = null;

	/**
	 * Type of current schedule
	 */
	private String currentTypeOfSchedule;

	/**
	 * ID of last request
	 */
	private int lastRequestId;

	/**
	 * Array of names of days of week
	 */
	private String[] daysOfWeek;

	/**
	 * True until the first station-time schedule arrives, so the screen-name analytics call in
	 * requestStationTimeSchedule is made only once.
	 */
	private boolean firstRequestOfSchedule = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_activity);

		daysOfWeek = getResources().getStringArray(R.array.days_of_week);

		Intent intent = this.getIntent();
		title = intent.getStringExtra("nxt_scrn_title");
		url = intent.getStringExtra("nxt_scrn_url");

		headerTitleTextView.setText(title);

		context = this;
		// Starting at -1 makes the first getNextRequestId call return 0.
		lastRequestId = -1;

		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clearing the mode first makes showStationTimeSchedule and the local-time button
				// do nothing if they fire while the screen is closing.
				currentTypeOfSchedule = null;
				finish();
			}

		});

		// showStationTimeSchedule acts only when the mode is set and is not station time, so local
		// time is set first to force the initial station-time load.
		currentTypeOfSchedule = TYPE_LOCAL_TIME;
		showStationTimeSchedule();

		localTimeButton.setChecked(false);
		stationTimeButton.setChecked(true);

		// listeners of top buttons
		stationTimeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showStationTimeSchedule();
			}
		});
		
		
		localTimeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Acts only when switching away from station time; a repeat tap while already in
				// local time, or any tap after the mode was cleared, is ignored.
				if (currentTypeOfSchedule != null && currentTypeOfSchedule.equals(TYPE_STATION_TIME))
				{	
					GoogleAnalytics.sendEvent(ScheduleActivity.this,"scheduleLocal_android");
					
					
				    currentTypeOfSchedule = TYPE_LOCAL_TIME;

					localTimeButton.setChecked(true);
					stationTimeButton.setChecked(false);
					hideLoadingImage();
					// The list is emptied at once so station rows do not stay visible while local
					// data loads.
					scheduleListView.setAdapter(null);

					if (localTimeAdapter != null)
					{
						// Taking a new ID invalidates any station-time request still pending, even
						// though the cached local adapter itself needs no request.
						getNextRequestId();
						initializeSchedule();
					} else
					{
						// get location
    					locationProvider.getLastLocation(ScheduleActivity.this, null,
			    				getString(R.string.use_your_current_location_message),
			    				true, new RunnableWithParams<LocationProvider.RequestResult>(){
									@Override
									public void run() {
										LocationProvider.RequestResult code = getParam();
										// Codes 1 and 2 fall back to station time, 0 starts a
										// fresh location request, and 3 reports the problem and
										// falls back; any other code leaves the screen in local
										// mode with an empty list.
										switch (code.result)
										{
											case 1:
												showStationTimeSchedule();
												break;
											case 2:
												showStationTimeSchedule();
												break;
											case 0:
												// get the location and do request
												final int requestId = getNextRequestId();
												// The receiver captures the ID taken just above, so
												// a location that arrives after the user switched
												// modes is ignored.
												showLoadingimage();
	
												locationProvider.requestLocation(new LocationReceiver()
												{
	
													@Override
													public void gotLocation(final Location location, final LocationPair locationPair)
													{
														// Handling is posted through handlerWrapper and
														// rechecks the request ID there, because the user
														// may have switched modes while the location was
														// being found.
														handlerWrapper
																.post(new Runnable()
																{
																	@Override
																	public void run()
																	{
																		if (requestId == getCurrentRequestId())
																		{
																			if (locationPair != null)
																			{
																				requestScheduleForLocalTime(
																						locationPair.getLon(),
																						locationPair.getLat(),
																						requestId);
																			} else
																			{
																				// Without a location the screen falls back to
																				// station time, but only if it is still in local
																				// mode; showStationTimeSchedule then switches
																				// because the mode is not station time.
																				if (currentTypeOfSchedule != null
																						&& TYPE_LOCAL_TIME
																								.equals(currentTypeOfSchedule))
																				{
																					hideLoadingImage();
																					DialogUtils
																							.showMessageBox(
																									ScheduleActivity.this,
																									getString(R.string.gps_get_location_problems));
																					showStationTimeSchedule();
																				}
																			}
																		}
																	}
																});
	
													}
												});
												break;
	
											case 3:
												// location can't be requested, tell the user
												DialogUtils
														.showMessageBox(
																ScheduleActivity.this,
																getString(R.string.gps_get_location_problems));
												showStationTimeSchedule();
												break;
			
											default:
												break;
										}
									}
			    				}
			    				);
					}
				}
			}
		});


		initializeAdBanner();
	}

	@Override
	protected AdMarvelView getAdMarvelView()
	{
		return this.adMarvelView;
	}

	@Override
	protected ViewGroup getAdBannerContainer()
	{
		return this.adMarvelContainer;
	}

	@Override
	protected AdRequestProperties createAdBannerProperties()
	{
		// Ad targeting comes from the AdRequestProperties stored under
		// "SHARED_PAGE_MASTER_AD_PROPERTIES" in the preferences inherited from the base class.
		return (AdRequestProperties) JSONSharedPreferencesStorage.get(
				"SHARED_PAGE_MASTER_AD_PROPERTIES", AdRequestProperties.class,
				super.preferences);
	}

	/**
	 * Get next request number
	 * 
	 * @return - ID of request
	 */
	private synchronized int getNextRequestId()
	{
		// Synchronized with getCurrentRequestId so callbacks compare against the latest increment;
		// starting from -1, the IDs run 0, 1, 2 and so on.
		lastRequestId++;
		return lastRequestId;
	}

	/**
	 * Get current request number
	 * 
	 * @return - ID of request
	 */
	private synchronized int getCurrentRequestId()
	{
		return lastRequestId;
	}

	/**
	 * Method for displaying stationTime adapter on top button click
	 */
	private void showStationTimeSchedule()
	{
		// Acts only when leaving local mode; when already in station time, or after the mode was
		// cleared, nothing happens.
		if (currentTypeOfSchedule != null
				&& !currentTypeOfSchedule.equals(TYPE_STATION_TIME))
		{
			hideLoadingImage();
			GoogleAnalytics.sendEvent(this,"scheduleStation_android");
			
			
			localTimeButton.setChecked(false);
			stationTimeButton.setChecked(true);
			scheduleListView.setAdapter(null);

			currentTypeOfSchedule = TYPE_STATION_TIME;

			if (stationTimeAdapter != null)
			{

				// The cached adapter needs no request, but a new ID still makes a pending
				// local-time answer or location lookup obsolete.
				getNextRequestId();
				initializeSchedule();
				
			} else
			{
				showLoadingimage();
				// The ID is taken at the call, so any earlier pending request no longer matches.
				requestStationTimeSchedule(getNextRequestId());
			}
		}
	}

	/**
	 * Request stationTime schedule
	 */
	private void requestStationTimeSchedule(final int requestCode)
	{
		// Each of the three callbacks checks the ID first, so an answer for a superseded request
		// touches neither the indicator nor the list.
		mirabexHttpUtils.getSchedule(url,
				handlerWrapper,
				new DataCallback<Schedule>()
				{

					@Override
					public void onTimeout(SocketTimeoutException exception)
					{
						if (requestCode == getCurrentRequestId())
						{
							hideLoadingImage();
							LogFactory.get().e(ScheduleActivity.class,
									"Timeout Exception");
						}
					}

					@Override
					public void onReady(Schedule data)
					{
						if (requestCode == getCurrentRequestId())
						{
							// generateAdapter stores into the field for the current mode, which is
							// station time here because any mode switch would have changed the ID.
							generateAdapter(data);
							initializeSchedule();
							hideLoadingImage();
							if(firstRequestOfSchedule)
							{
								firstRequestOfSchedule = false;
								GoogleAnalytics.sendScreenName(ScheduleActivity.this, data.getPageName());
							}
							
						}
					}

					@Override
					public void onError(Exception exception)
					{
						if (requestCode == getCurrentRequestId())
						{
							hideLoadingImage();
							LogFactory.get().e(ScheduleActivity.class,
									"OnError");
						}
					}

				});

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// autoCloseController's timer starts on each resume, and every key or touch event below
		// resets it before normal dispatch.
		autoCloseController.startTimer();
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

	/**
	 * Clears the current schedule type before closing the screen
	 */
	@Override
	public void onBackPressed()
	{
		// Clearing the mode stops later taps or the location fallback from starting a new schedule
		// switch.
		currentTypeOfSchedule = null;
		super.onBackPressed();
	}

	private ArrayAdapter<ScheduleItem> getAdapter()
	{
		return currentTypeOfSchedule != null
				&& currentTypeOfSchedule.equals(TYPE_LOCAL_TIME) ? localTimeAdapter
				: stationTimeAdapter;
	}

	private void initializeSchedule()
	{
		// Posted through handlerWrapper, and reads the mode only when it runs, so the list gets
		// the adapter for whatever mode is current then; a null mode shows the station-time
		// adapter, and a null adapter leaves the list empty.
		handlerWrapper.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (currentTypeOfSchedule != null
						&& currentTypeOfSchedule.equals(TYPE_LOCAL_TIME))
				{
					scheduleListView.setAdapter(localTimeAdapter);
				} else
				{
					scheduleListView.setAdapter(stationTimeAdapter);
				}
			}
		});

	}

	/**
	 * Generate adapter for ListView responsible for station schedule
	 * 
	 * @param data
	 */
	private void generateAdapter(Schedule data)
	{

		// ListView main array responsible for displaying full schedule info
		final List<ScheduleItem> listOfItems = new ArrayList<ScheduleItem>();

		// Arrays of schedule items sorted by days and time
		final List<List<ScheduleItem>> arrayListOfDaysLists = new ArrayList<List<ScheduleItem>>(
				7);

		// temporary variables
		ScheduleItem mainHeaderItem;
		ScheduleItem secondaryHeaderItem;
		ScheduleItem tempEmptyItem;

		// Each of the seven days adds a day header, a column header row, then either its items or
		// one placeholder row: a day with 3 shows gives 5 rows, an empty day 3 rows. data must
		// hold at least seven per-day entries.
		for (int i = 0; i < 7; i++)
		{
			// Adding main header like "Sunday"
			mainHeaderItem = new ScheduleItem();
			mainHeaderItem.setTypeOfView("header");
			// The stored English day name is later turned by dayToInt into an index into the
			// localized daysOfWeek array.
			mainHeaderItem.setDayOfWeek(ScheduleItem.DAYS_OF_WEEK[i]);
			listOfItems.add(mainHeaderItem);

			// Adding secondary header like "Start End Show"
			secondaryHeaderItem = new ScheduleItem();
			secondaryHeaderItem.setTypeOfView("secondary header");
			listOfItems.add(secondaryHeaderItem);

			arrayListOfDaysLists.add(data.getScheduleByDaysList()[i]
					.getScheduleItems());

			if (arrayListOfDaysLists.get(i).size() > 0)
			{
				listOfItems.addAll(arrayListOfDaysLists.get(i));
			} else
			{
				// The placeholder is an "item" row with empty times, so getView shows " - " beside
				// the message.
				tempEmptyItem = new ScheduleItem();
				tempEmptyItem.setTypeOfView("item");
				tempEmptyItem.setStartTime("");
				tempEmptyItem.setEndTime("");
				tempEmptyItem.setShowName("No Schedule Available");
				listOfItems.add(tempEmptyItem);
			}

		}

		/**
		 * Adapter for the schedule list view
		 */
		final LayoutInflater layoutInfalter = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ArrayAdapter<ScheduleItem> adapter = new ArrayAdapter<ScheduleItem>(
				context, R.layout.schedule_list_item, listOfItems)
		{
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent)
			{
				// Each row kind tags its view with 0, 1 or 2, and a recycled view is reused only
				// when its tag matches the kind needed; otherwise a fresh layout is inflated. -1
				// marks a missing or untagged view, which never matches.
				Integer type = -1;
				if (convertView != null && convertView.getTag() != null)
				{
					type = (Integer) convertView.getTag();
				}
				ScheduleItem currentItem = listOfItems.get(position);

				// for normal schedule list items like "01:15 pm 02:30 pm Show
				// Name"
				if (currentItem.getTypeOfView().equals("item"))
				{
					if (convertView == null || type != 0)
					{
						convertView = layoutInfalter.inflate(
								R.layout.schedule_list_item, null);
					}

					TextView leftTextView = (TextView) convertView
							.findViewById(R.id.item_text_left);

					TextView rightTextView = (TextView) convertView
							.findViewById(R.id.item_text_right);

					leftTextView.setText(currentItem.getStartTime() + " - "
							+ currentItem.getEndTime());

					rightTextView.setText(currentItem.getShowName());

					convertView.setTag(0);

				}
				// for secondary header list items like "Start End Show"
				else if (currentItem.getTypeOfView().equals("secondary header"))
				{
					if (convertView == null || type != 1)
					{
						convertView = layoutInfalter.inflate(
								R.layout.schedule_secondary_header_item, null);
					}

					convertView.setTag(1);

				}
				// for main header list items like "SUNDAY"
				else if (currentItem.getTypeOfView().equals("header"))
				{

					if (convertView == null || type != 2)
					{
						convertView = layoutInfalter.inflate(
								R.layout.schedule_header_item, null);
					}

					TextView textView = (TextView) convertView
							.findViewById(R.id.item_day_title);

					int dayIndex = dayToInt(currentItem.getDayOfWeek());
					// dayToInt maps Monday to 0 through Sunday to 6, so the days_of_week resource
					// must list Monday first.
					textView.setText(daysOfWeek[dayIndex]);

					convertView.setTag(2);

				}

				return convertView;
			}
		};

		// Resolving what adapter have been updated/requested to create, and
		// putting it in proper field
		if (currentTypeOfSchedule != null
				&& TYPE_LOCAL_TIME.equals(currentTypeOfSchedule))
		{
			// Reached only in local mode; any other mode, including null, puts the adapter in the
			// station-time field below.
			this.localTimeAdapter = adapter;
		} else
		{
			this.stationTimeAdapter = adapter;
		}
	}

	/**
	 * Show animation witch displayed when data is loading
	 */
	private void showLoadingimage()
	{
		handlerWrapper.post(new Runnable()
		{

			@Override
			public void run()
			{
				// The animation drawable is set as the background on each show and started from a
				// post on the view itself, so start runs after the background is in place.
				indicatorImageView
						.setBackgroundResource(R.drawable.activity_indicator_animation);

				indicatorImageView.setVisibility(View.VISIBLE);
				final AnimationDrawable indicatorAnimation = (AnimationDrawable) indicatorImageView
						.getBackground();
				indicatorImageView.post(new Runnable()
				{

					@Override
					public void run()
					{
						indicatorAnimation.start();
					}
				});
			}
		});

	}

	/**
	 * Hide animation witch displayed when data is loading
	 */
	private void hideLoadingImage()
	{
		handlerWrapper.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Before the first showLoadingimage the background is null, so only the visibility
				// changes.
				AnimationDrawable loadingImage = (AnimationDrawable) indicatorImageView
						.getBackground();
				if (loadingImage != null)
				{
					loadingImage.stop();
				}
				indicatorImageView.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Converting day name to its number (0-6)
	 * 
	 * @param day
	 *            - example "Monday"
	 * @return - day number (0-6)
	 */
	private int dayToInt(String day)
	{
		// Returns -1 when the name matches none of the seven English day names; matching is exact
		// and case-sensitive.
		int res = -1;
		if (day.equals("Monday"))
		{
			res = 0;
		} else if (day.equals("Tuesday"))
		{
			res = 1;
		} else if (day.equals("Wednesday"))
		{
			res = 2;
		} else if (day.equals("Thursday"))
		{
			res = 3;
		} else if (day.equals("Friday"))
		{
			res = 4;
		} else if (day.equals("Saturday"))
		{
			res = 5;
		} else if (day.equals("Sunday"))
		{
			res = 6;
		}
		return res;
	}

	@Override
	protected void onDestroy()
	{
		// Cleared so the location fallback, which requires local mode, shows no dialog after the
		// screen is destroyed.
		currentTypeOfSchedule = null;
		super.onDestroy();
	}

	/**
	 * Sending request for schedule displayed in localTime
	 * 
	 * @param longitude
	 *            - a longitude value of user
	 * @param latitude
	 *            - a latitude value of user
	 */
	private void requestScheduleForLocalTime(String longitude,
			String latitude, final int requestCode)
	{
		// getting current UNIX time
		String localTimeStamp = Long.toString(System.currentTimeMillis() / 1000);

		// The timestamp is in whole seconds, so 12,345,678 ms becomes "12345"; the request uses
		// the same URL as station time, with location and time added.
		mirabexHttpUtils.getLocalSchedule(url, longitude, latitude,
				localTimeStamp, handlerWrapper,
				new DataCallback<Schedule>()
				{

					@Override
					public void onTimeout(SocketTimeoutException exception)
					{
						if (requestCode == getCurrentRequestId())
						{
							hideLoadingImage();
							LogFactory.get().e(ScheduleActivity.class,
									"Timeout Exception");

						}
					}

					@Override
					public void onReady(Schedule data)
					{
						if (requestCode == getCurrentRequestId())
						{
							final Schedule localData = data;
							// Unlike the station-time path, the adapter is built inside a post on
							// handlerWrapper; generateAdapter reads the mode when the post runs,
							// and it must still be local for the result to land in
							// localTimeAdapter.
							handlerWrapper.post(new Runnable()
								{
									@Override
									public void run() {
										generateAdapter(localData);
										initializeSchedule();
										hideLoadingImage();
									}});
						}
					}

					@Override
					public void onError(Exception exception)
					{
						if (requestCode == getCurrentRequestId())
						{
							hideLoadingImage();
							LogFactory.get().e(ScheduleActivity.class,
									"OnError");
						}
					}
				});
	}
}
