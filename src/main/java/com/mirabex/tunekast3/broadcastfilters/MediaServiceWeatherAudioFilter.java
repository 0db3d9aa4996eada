/*
 * Moves the shared WeatherState forward on native player events for weather audio and reports them
 * to the UI under state context 60. Start and each recognised stop call weatherState.next with a
 * step code. Its result and the state's finished flag decide whether playNextWeatherAudio plays
 * another item or the weather listener is told the audio stopped. Each path that ends weather
 * playback clears the listener's stored audio service state.
 */
package com.mirabex.tunekast3.broadcastfilters;

import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.utils.weather.WeatherState;

public class MediaServiceWeatherAudioFilter extends MediaServiceFilter {

	public MediaServiceWeatherAudioFilter(AudioServiceController audioServiceController) {
		super(audioServiceController);
	}

	@Override
	public int getFilterContext() {
		return 6;
	}
	
	@Override
	public String getName() {
		return "WeatherAudioFilter";
	}
	
	@Override
	public boolean onStopNative(int stoppingContext, int position) {
		audioServiceController.log("Stop Weather audio, reason : " + stoppingContextToText(stoppingContext));
		WeatherState weatherState = audioServiceController.getWeatherState();
		// User and interrupt stops both call next(5) and end weather playback whatever it returns;
		// the result is only logged for a user stop. Unlike end and error, they don't call the
		// listener's onAudioStopped.
		if(stoppingContext == 0){
			//stop by user click element
			boolean stopped = weatherState.next(5);
			audioServiceController.getWeatherAudioListener().setStoredAudioServiceState(null);
			audioServiceController.log("Cancel weather audio, can continue : " + stopped);
			updateUi(60, 30);
		}else if(stoppingContext == 2) {
			weatherState.next(5);
			audioServiceController.log("Stop by interrupt - cancel weather");
			audioServiceController.getWeatherAudioListener().setStoredAudioServiceState(null);
			updateUi(60, 30);
		}else if(stoppingContext == 1){
			boolean stopped = weatherState.next(3);
			// Moves on only when next returns true and the state is not finished; otherwise
			// playback ends. End passes 3, error passes 4, and the two branches otherwise match.
			if(stopped == true && weatherState.finished == false) {
				//play next in list
				audioServiceController.log("Weather item complete - go to next item");
				audioServiceController.playNextWeatherAudio();
			}else{
				audioServiceController.log("Weather item complete - no more audios, stop weather");
				audioServiceController.getWeatherAudioListener().onAudioStopped();
				audioServiceController.getWeatherAudioListener().setStoredAudioServiceState(null);
				updateUi(60, 30);
			}
		}else if(stoppingContext == 3) {
			boolean stopped = weatherState.next(4);
			if(stopped == true && weatherState.finished == false) {
				audioServiceController.log("Weather item play error - go to next item");
				audioServiceController.playNextWeatherAudio();
			}else{
				audioServiceController.log("Weather item play error - no more audios, stop weather");
				audioServiceController.getWeatherAudioListener().onAudioStopped();
				audioServiceController.getWeatherAudioListener().setStoredAudioServiceState(null);
				updateUi(60, 30);
			}
		}
		return true;
	}
	
	@Override
	public boolean onBufferingNative() {
		updateUi(60, 50);
		return true;
	}

	@Override
	public boolean onStartNative() {
		WeatherState weatherState = audioServiceController.getWeatherState();
		// The result of next(2) is only logged, and the start is reported to the UI either way.
		boolean result = weatherState.next(2);
		audioServiceController.log("Start Weather audio, can continue : " + result);
		updateUi(60, 10);
		return true;
	}

	@Override
	public boolean onPauseNative(int position) {
		audioServiceController.log("Paused Weather audio");
		updateUi(60, 20);
		return true;
	}

	@Override
	public boolean onResumeNative() {
		audioServiceController.log("Resume: Weather audio");
		updateUi(60, 25);
		return true;
	}

}
