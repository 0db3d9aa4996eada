/*
 * Confirms that the text is one JSON object, then stores it whole in a GeoIpInfo and marks it
 * load-complete; no field is read here.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.GeoIpInfo;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the GeoIpInfo JSON as it came. Empty or malformed input leaves load-complete unset.
 */
public class GeoIpInfoParser implements Parser<GeoIpInfo> {

	@Override
	public GeoIpInfo parse(String response) {
		GeoIpInfo result = new GeoIpInfo();
		if (!TextUtils.isEmpty(response)) {
			try {
				// Only a check: its result is dropped, and a throw skips the two setters.
				new JSONObject(response);
				result.setJsonData(response);
				result.setLoadComplete(true);
			} catch (JSONException e) {
				LogFactory.get().e(GeoIpInfoParser.class, "GeoIpInfo Parser error ", e);
			}
		}
		return result;
	}
}
