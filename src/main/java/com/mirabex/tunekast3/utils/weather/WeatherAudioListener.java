/*
 * Callbacks for a weather-audio flow: three failure paths, audio stopping, and receiving a stored
 * service state.
 */
package com.mirabex.tunekast3.utils.weather;

public interface WeatherAudioListener {
	
	public void onFailReceiveLocation(int reason);
	public void onErrorFromService(String errorMessage);
	public void onFailReceiveWeather();
	public void onAudioStopped();
	public void setStoredAudioServiceState(Object storedAudioServiceState);
}
