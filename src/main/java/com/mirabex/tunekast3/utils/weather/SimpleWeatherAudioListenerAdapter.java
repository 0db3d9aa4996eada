/*
 * Maps every failure or stop callback of WeatherAudioListener onto one action: posting the same
 * runnable to the given handler. If either the runnable or the handler is null, those callbacks do
 * nothing. setStoredAudioServiceState is ignored. The fields are protected, so subclasses can
 * reuse them.
 */
package com.mirabex.tunekast3.utils.weather;

import com.mirabex.tunekast3.utils.HandlerWrapper;

public class SimpleWeatherAudioListenerAdapter implements WeatherAudioListener {

	protected Runnable runnable;
	protected HandlerWrapper handler;
	
	public SimpleWeatherAudioListenerAdapter(Runnable runnable,
			HandlerWrapper handler) {
		super();
		this.runnable = runnable;
		this.handler = handler;
	}

	@Override
	public void onFailReceiveLocation(int reason) {
		if (runnable != null && handler != null) {
			handler.post(runnable);
		}
	}

	@Override
	public void onErrorFromService(String errorMessage) {
		if (runnable != null && handler != null) {
			handler.post(runnable);
		}
	}
	
	@Override
	public void onFailReceiveWeather() {
		if (runnable != null && handler != null) {
			handler.post(runnable);
		}
	}

	@Override
	public void onAudioStopped() {
		if (runnable != null && handler != null) {
			handler.post(runnable);
		}
	}

	@Override
	public void setStoredAudioServiceState(Object storedAudioServiceState) {
		// nothing here
	}
	
}
