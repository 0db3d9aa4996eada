/*
 * parse builds a WeatherItem from a JSON string by delegating to parseJson, which can also fill an
 * existing item from an already parsed JSONObject. Missing keys give audio_state 0 and empty
 * strings, and invalid JSON is logged while a default WeatherItem is returned.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.WeatherItem;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherItemParser implements Parser<WeatherItem>{

	@Override
	public WeatherItem parse(String jsonData) {
		WeatherItem weatherItemObj = new WeatherItem();
		if (!TextUtils.isEmpty(jsonData)){
			try {
				JSONObject json = new JSONObject(jsonData);
				// Only the constructor above can throw; parseJson uses opt* reads alone.
				parseJson(json, weatherItemObj);
			} catch (JSONException e) {
				LogFactory.get().e(getClass(), "Parser error ", e);
			}
		}
		System.gc();
		return weatherItemObj;
	}
	
	/**
	 * Does nothing unless both arguments are non-null, and it overwrites only these six fields of
	 * the item.
	 */
	public void parseJson(JSONObject jsonData, WeatherItem weatherItemObj){
		if (weatherItemObj != null && jsonData != null){
			weatherItemObj.setAudioState(jsonData.optInt("audio_state", 0));
			weatherItemObj.setAudioType(jsonData.optString("audio_type", ""));
			weatherItemObj.setAudioUrl(
					jsonData.optString("audio_url", 
							""));
			weatherItemObj.setAdSiteId(jsonData.optString("ad_list_site_id", ""));
			weatherItemObj.setAdPartnerId(jsonData.optString("ad_list_partner_id", ""));
			weatherItemObj.setAdParameters(jsonData.optString("ad_list_parameters", ""));
		}
	}

}
