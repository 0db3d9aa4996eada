/*
 * Tracks playback progress through a weather announcement, so a player can ask which URL to play
 * next. The weather's data type picks the mode, and a missing weather counts as type 2. Type 1
 * plays lead, forecast, then preroll in order. Type 0 plays the weather items by index. Type 2
 * plays nothing. The caller feeds playback events to next as ACTION_* codes, which update the
 * AUDIO_* states and report whether something is to be voiced. currentUrl then gives the URL now
 * due. setWeather must come before ACTION_INITIALIZE, which starts each run.
 */
package com.mirabex.tunekast3.utils.weather;

import com.mirabex.tunekast3.models.PrerollAudio;
import com.mirabex.tunekast3.models.WeatherItem;
import com.mirabex.tunekast3.models.WeatherMaster;

import java.io.Serializable;

public class WeatherState implements Serializable {

	public static final int ACTION_INITIALIZE = 0;
	public static final int ACTION_SELECT = 1;
	public static final int ACTION_AUDIO_STARTED = 2;
	public static final int ACTION_AUDIO_ENDS = 3;
	public static final int ACTION_AUDIO_ERROR = 4;
	public static final int ACTION_CANCELED = 5;

	public static final int AUDIO_UNKNOWN_STATE = -1;
	public static final int AUDIO_NOT_STARTED = 0;
	public static final int AUDIO_STARTED = 1;
	public static final int AUDIO_ERROR = 2;
	public static final int AUDIO_FINISHED = 3;
	
	public boolean isRequested = false;
	// lead
	public int leadAudioState;
	// forecast
	public int forecastAudioState;
	public PrerollAudio prerollAudio;
	/**
	 * reset does not clear this state; in type 1 mode it is set only by ACTION_INITIALIZE.
	 */
	public int prerollAudioState;
	// traic
	public int currentItemIndex;
	public int itemAudioState;
	
	public boolean finished = false;
	
	private WeatherMaster weather;
	private int weatherDataType;
	
	public WeatherState() {
		reset();
	}
	
	public int getWeatherDataType() {
		return weatherDataType;
	}
	
	/**
	 * A null weather forces type 2, so next finishes at once and currentUrl returns null.
	 */
	public void setWeather(WeatherMaster weather) {
		this.weather = weather;
		if (weather != null) {
			this.weatherDataType = weather.getDataType();
		} else {
			weatherDataType = 2;
		}
	}
	
	public WeatherMaster getWeather() {
		return weather;
	}
	
	/**
	 * Returns the state to type 2 with no weather. The lead state starts as not started, while the
	 * forecast and item states start as unknown until ACTION_INITIALIZE.
	 */
	public void reset() {
		isRequested = false;
		
		leadAudioState = AUDIO_NOT_STARTED;
		
		forecastAudioState = AUDIO_UNKNOWN_STATE;
		
		currentItemIndex = -1;
		itemAudioState = AUDIO_UNKNOWN_STATE;
		
		weather = null;
		weatherDataType = 2;
		
		prerollAudio = null;
		
		finished = false;
	}
	
	public String currentUrl() {
		String url = null;
		switch (weatherDataType) {
		case 2:
			// nothing to do here
			break;
		case 1:
			// Picks the first part that is not started or is playing, in the order lead, forecast,
			// preroll. For example, lead FINISHED, forecast ERROR and preroll NOT_STARTED gives
			// the preroll URL. Finished, error and unknown states are skipped, and null is
			// returned when every part is done.
			if (leadAudioState == AUDIO_NOT_STARTED || leadAudioState == AUDIO_STARTED) {
				url = weather.getLeadAudioUrl();
			} else if (forecastAudioState == AUDIO_NOT_STARTED || forecastAudioState == AUDIO_STARTED) {
				url = weather.getForecastAudioUrl();
			} else if (prerollAudioState == AUDIO_NOT_STARTED || prerollAudioState == AUDIO_STARTED) {
				url = prerollAudio.getAudioUrl();
			}
			break;
		case 0:			
			// An index out of range gives null: either -1 before initialize or after cancel, or
			// past the last item.
			if (currentItemIndex >= 0 && currentItemIndex < weather.size()) {			
				url = ((WeatherItem) weather.getWeatherItems().get(currentItemIndex)).getAudioUrl();
			}
			break;	
			
		}
		
		return url;
	}
	
	public boolean next(int action) {
		switch (weatherDataType) {
		case 2:
			finished = true;
			return false;
		case 1:
			return leadAndForecastSwitchToNext(action);
		case 0:
			return itemsSwitchToNext(action);
		}
		
		// Unknown data types end the sequence, the same as type 2.
		finished = true;
		return false;
	}
	
	private boolean itemsSwitchToNext(int action) {
		boolean voice = false;
		
		switch (action) {
		
		case ACTION_INITIALIZE:
			itemAudioState = AUDIO_NOT_STARTED;
			finished = false;
			currentItemIndex = 0;
			voice = true;
			// An empty or missing item list finishes at once and resets the index to -1.
			if (weather == null || weather.size() <= 0) {
				voice = false;
				finished = true;
				currentItemIndex = -1;
				itemAudioState = AUDIO_ERROR;
			}
			break;
		case ACTION_SELECT:
			if (!finished) {
				voice = true;
				// Selecting voices the current item unless the index is already past the end.
				if (weather == null || weather.size() <= 0 || currentItemIndex >= weather.size()) {
					voice = false;
				}
				if (!voice) {
					finished = true;
				}
			}
			break;
			
		case ACTION_AUDIO_STARTED:
			if (!finished) {
				itemAudioState = AUDIO_STARTED;
				voice = true;
			}
			break;
		case ACTION_AUDIO_ENDS:
			if (!finished) {
				// Both ends and errors advance to the next item. With 3 items, ending index 2
				// makes the index 3, which is out of range, so next returns false and finishes.
				currentItemIndex++;
				itemAudioState = AUDIO_FINISHED;
				voice = true;
				// The index <= 0 check catches an advance from -1 when ACTION_INITIALIZE was
				// skipped.
				if (weather == null || weather.size() <= 0 || currentItemIndex <= 0 || currentItemIndex >= weather.size()) {
					voice = false;
				}
				if (!voice) {
					finished = true;
				}
			}
			break;
		case ACTION_AUDIO_ERROR:
			if (!finished) {
				currentItemIndex++;
				itemAudioState = AUDIO_ERROR;
				voice = true;
				if (weather == null || weather.size() <= 0 || currentItemIndex <= 0 || currentItemIndex >= weather.size()) {
					voice = false;
				}
				if (!voice) {
					finished = true;
				}
			}
			break;
		// Cancel finishes unconditionally, even when the sequence had already finished.
		case ACTION_CANCELED:
			itemAudioState = AUDIO_FINISHED;
			currentItemIndex = -1;
			voice = false;
			finished = true;
			break;
		default:
			finished = true;
			itemAudioState = AUDIO_ERROR;
			currentItemIndex = -1;
			voice = false;
		}
		
		return voice;
	}
	
	private boolean leadAndForecastSwitchToNext(int action) {
		boolean voice = false;
		
		switch (action) {
		
		case ACTION_INITIALIZE:
			leadAudioState = AUDIO_NOT_STARTED;
			forecastAudioState = AUDIO_NOT_STARTED;
			prerollAudioState = AUDIO_NOT_STARTED;
			finished = false;
			voice = true;
			if (weather == null) {
				voice = false;
				finished = true;
				leadAudioState = AUDIO_ERROR;
				forecastAudioState = AUDIO_ERROR;
				prerollAudioState = AUDIO_ERROR;
			}
			break;
		case ACTION_SELECT:
			if (!finished) {
				voice = true;
				// Selecting voices while any part is still not started.
				if (leadAudioState != AUDIO_NOT_STARTED && forecastAudioState != AUDIO_NOT_STARTED && prerollAudioState != AUDIO_NOT_STARTED) {
					voice = false;
				}
				if (!voice) {
					finished = true;
				}
			}
			break;
			
		case ACTION_AUDIO_STARTED:
			if (!finished) {
				// A start marks the first part that is not yet started. A start with no such part
				// left marks every part as an error and finishes.
				if (leadAudioState == AUDIO_NOT_STARTED) {
					leadAudioState = AUDIO_STARTED;
					voice = true;
				} else if (forecastAudioState == AUDIO_NOT_STARTED) {
					forecastAudioState = AUDIO_STARTED;
					voice = true;
				} else if (prerollAudioState == AUDIO_NOT_STARTED) {
					prerollAudioState = AUDIO_STARTED;
					voice = true;
				} else { // wrong
					finished = true;
					leadAudioState = AUDIO_ERROR;
					forecastAudioState = AUDIO_ERROR;
					prerollAudioState = AUDIO_ERROR;
				}
			}
			break;
		case ACTION_AUDIO_ENDS:
			if (!finished) {
				// A finished lead or forecast returns true so playback moves on to the next part.
				if (leadAudioState == AUDIO_STARTED) {
					leadAudioState = AUDIO_FINISHED;
					voice = true;
				} else if (forecastAudioState == AUDIO_STARTED) {
					forecastAudioState = AUDIO_FINISHED;
					voice = true;
				} else if (prerollAudioState == AUDIO_STARTED) {
					prerollAudioState = AUDIO_FINISHED;
					finished = true;
				} else { // wrong
					finished = true;
					leadAudioState = AUDIO_ERROR;
					forecastAudioState = AUDIO_ERROR;
					prerollAudioState = AUDIO_ERROR;
				}
			}
			break;
		case ACTION_AUDIO_ERROR:
			if (!finished) {
				// Errors advance the same way as ends: true after lead or forecast, and finished
				// after preroll.
				if (leadAudioState == AUDIO_STARTED) {
					leadAudioState = AUDIO_ERROR;
					voice = true;
				} else if (forecastAudioState == AUDIO_STARTED) {
					forecastAudioState = AUDIO_ERROR;
					voice = true;
				} else if (prerollAudioState == AUDIO_STARTED) {
					prerollAudioState = AUDIO_ERROR;
					finished = true;
				} else { // wrong
					finished = true;
					leadAudioState = AUDIO_ERROR;
					forecastAudioState = AUDIO_ERROR;
					prerollAudioState = AUDIO_ERROR;
				}
			}
			break;
		// Cancel marks all three parts finished, so a later currentUrl returns null.
		case ACTION_CANCELED:
			leadAudioState = AUDIO_FINISHED;
			forecastAudioState = AUDIO_FINISHED;
			prerollAudioState = AUDIO_FINISHED;
			
			voice = false;
			finished = true;
			break;
		default:
			finished = true;
			leadAudioState = AUDIO_ERROR;
			forecastAudioState = AUDIO_ERROR;
			prerollAudioState = AUDIO_ERROR;
		}
		
		return voice;
	}
	
}
