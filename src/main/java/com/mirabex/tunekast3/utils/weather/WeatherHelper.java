/*
 * Fetches weather audio data for the device's last known location and reports the outcome through
 * caller-supplied runnables posted on a HandlerWrapper. requestWeatherAudio checks location
 * permission and providers, puts coordinates into the lat and lon parameters of the station
 * profile's weather URL, then asks MirabexHttpUtils for a WeatherMaster. For data type 1 it also
 * requests preroll audio before delivering. A static counter shared by all instances holds the
 * newest request id. Callbacks whose id is no longer current post nothing.
 */
package com.mirabex.tunekast3.utils.weather;

import android.content.Context;

import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.location.LocationPair;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.models.PrerollAudio;
import com.mirabex.tunekast3.models.WeatherMaster;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.ads.PrerollAudioHelper;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;

import java.io.Serializable;
import java.net.SocketTimeoutException;

public class WeatherHelper {

	/**
	 * Codes passed to onGpsDisabled. Code 0 means location is disallowed or no provider is
	 * enabled. Code 1 means location is allowed but no fix is available.
	 */
	public static final int GPS_ERROR_DISLLOWED = 0;
	public static final int GPS_ERROR_LOCATION_IS_NULL = 1;

	@Inject
	private AudioServiceController audioServiceController;
	@Inject
	private LocationProvider locationProvider;
	@Inject
	private DataManager dataManager;
	@Inject
	private TestingHelper testingHelper;
	@Inject
	private PrerollAudioHelper audioHelper;
	@Inject
	private MirabexHttpUtils mirabexHttpUtils;

	/**
	 * Shared across instances, and compared in every HTTP callback so that results of superseded
	 * requests are dropped.
	 */
	private static int requestId;

	/**
	 * The value handed to onReceiveWeather: the weather, an optional preroll, and the data type.
	 * The preroll is null for type 0, or for type 1 when the plain preroll runnable was used.
	 */
	public static class WeatherDataHolder implements Serializable {
		public WeatherMaster weather;
		public PrerollAudio prerollAudio;
		public int type;

		public WeatherDataHolder(WeatherMaster weather, PrerollAudio audio,
				int type) {
			this.weather = weather;
			this.prerollAudio = audio;
			this.type = type;
		}
	}

	/**
	 * Called once per request. If this returns 5 and incrementRequestCounter later makes the id 6,
	 * request 5's callbacks post nothing.
	 */
	private synchronized int getNextRequestId() {
		requestId++;
		return requestId;
	}

	private synchronized int getCurrentRequestId() {
		return requestId;
	}

	/**
	 * Cancels pending requests without starting a new one. Their stored ids no longer match, so
	 * their callbacks stay silent.
	 */
	public synchronized void incrementRequestCounter() {
		requestId++;
	}

	public void requestWeatherAudio(final Context context,
			final HandlerWrapper handlerWrapper,
			final RunnableWithParams<Integer> onGpsDisabled,
			final Runnable onFailToReceive,
			final RunnableWithParams<String> onErrorFromService,
			final RunnableWithParams<WeatherDataHolder> onReceiveWeather) {

		// 1. check if location access is granted in app settings && if any
		// location provider is enabled
		if (locationProvider.isAllowedInSettings()
				&& locationProvider.isAnyLocationProviderEnabled()) {

			// 2. check location
			LocationPair location = locationProvider.getLastestLocationPair();
			if (location == null) {
				handlerWrapper.postWithParam(onGpsDisabled,
						GPS_ERROR_LOCATION_IS_NULL);
			} else {

				// 3. take the weather URL from the station profile and replace
				// lat and lon by the new ones
				String url = dataManager.getStationProfile()
						.getWeatherAudioUrl();

				// 3a. for testing purposes
				if (testingHelper
						.isEnabled(TestingHelper.FEATURE_FAKE_LOCATION)) {
					url = MirabexHttpUtils.replaceParameter(url, "lat",
							TestingHelper.FAKE_LATITUDE);
					url = MirabexHttpUtils.replaceParameter(url, "lon",
							TestingHelper.FAKE_LONNGITUDE);
				} else {
					url = MirabexHttpUtils.replaceParameter(url, "lat",
							location.getLat());
					url = MirabexHttpUtils.replaceParameter(url, "lon",
							location.getLon());
				}

				// Taken just before the HTTP call, which makes this request the current one and
				// silences any earlier ones still in flight.
				final int localRequestId = getNextRequestId();

				// 4. request all the data from one own request to server
				mirabexHttpUtils.getWratherMaster(url, handlerWrapper,
						new DataCallback<WeatherMaster>() {

							@Override
							public void onTimeout(SocketTimeoutException e) {
								// Timeouts and errors of stale requests are dropped instead of
								// being reported as failures.
								if (localRequestId == getCurrentRequestId()) {
									handlerWrapper.post(onFailToReceive);
								}
							}

							@Override
							public void onReady(final WeatherMaster data) {
								if (localRequestId == getCurrentRequestId()) {
									// A null result counts as a failure. A service-reported error
									// goes to onErrorFromService, or is not reported at all when
									// that callback is null.
									if (data == null) {
										handlerWrapper.post(onFailToReceive);
									} else if (data.hasError()) {
										// Step - 4.2 If error exists
										if (onErrorFromService != null) {
											onErrorFromService.setParam(data
													.getError());
											handlerWrapper
													.post(onErrorFromService);
										}
									} else {
										// data type 2: no usable weather data
										final int type = data.getDataType();
										// Type 2 means the server has no usable weather data, so
										// it is reported as a failure.
										if (type == 2) {
											handlerWrapper.post(onFailToReceive);
										} else if (type == 1
												&& onReceiveWeather != null) {
											// Either preroll outcome delivers the weather as type
											// 1. The plain runnable delivers it with a null
											// preroll; the parameterised one delivers it with the
											// PrerollAudio it receives. The request-id check is
											// not repeated inside these runnables.
											audioHelper
													.requestPrerollAudio(
															context,
															handlerWrapper,
															new Runnable() {
																@Override
																public void run() {
																	WeatherDataHolder weatherData = new WeatherDataHolder(
																			data,
																			null,
																			type);
																	onReceiveWeather
																			.setParam(weatherData);
																	handlerWrapper
																			.post(onReceiveWeather);
																}
															},
															new RunnableWithParams<PrerollAudio>() {
																@Override
																public void run() {
																	WeatherDataHolder weatherData = new WeatherDataHolder(
																			data,
																			getParam(),
																			type);
																	onReceiveWeather
																			.setParam(weatherData);
																	handlerWrapper
																			.post(onReceiveWeather);
																}
															});
										} else if (type == 0
												&& onReceiveWeather != null) {
											// Type 0 is delivered at once, without asking for
											// preroll audio.
											WeatherDataHolder weatherData = new WeatherDataHolder(
													data, null, type);
											onReceiveWeather
													.setParam(weatherData);
											handlerWrapper
													.post(onReceiveWeather);
										} else {
											// Reached for unknown types, and also for types 0 and 1
											// when onReceiveWeather is null.
											handlerWrapper.post(onFailToReceive);
										}
									}
								}
							}

							@Override
							public void onError(Exception e) {
								if (localRequestId == getCurrentRequestId()) {
									handlerWrapper.post(onFailToReceive);
								}
							}
						});
			}
		} else {
			// Reached when location is disallowed in settings or every provider is off.
			handlerWrapper.postWithParam(onGpsDisabled, GPS_ERROR_DISLLOWED);
		}
	}

}
