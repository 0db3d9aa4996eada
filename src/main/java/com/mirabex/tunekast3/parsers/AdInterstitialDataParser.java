/*
 * Turns a JSON string into AdInterstitialData with its site id, partner id and parameters, and
 * marks it loaded when the text parses.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.AdInterstitialData;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the keys AdInterstitialData.getJsonData writes.
 */
public class AdInterstitialDataParser implements Parser<AdInterstitialData> {

	@Override
	public AdInterstitialData parse(String response) {
		AdInterstitialData data = new AdInterstitialData();
		// Null or empty input returns new data with load not complete.
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Each missing key becomes an empty string rather than null.
				data.setSiteId(jsonObject.optString("site_id", ""));
				data.setPartnerId(jsonObject.optString("partner_id", ""));
				data.setParameters(jsonObject.optString("parameters", ""));
				// Reached only when the object parses, so malformed input is logged and returns
				// data that is not marked loaded.
				data.setLoadComplete(true);
			} catch (JSONException e) {
				LogFactory.get().e(AdInterstitialDataParser.class, "AdInterstitialData Parser error ", e);
			}
		}
		return data;
	}
}
