/*
 * Reads the ad sync id and poll interval from a JSON string into AdSyncData, logging any parse
 * error.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.AdSyncData;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ad sync answer. A missing poll gives -1, so the stored poll time is used instead.
 */
public class AdSyncParser implements Parser<AdSyncData> {

	@Override
	public AdSyncData parse(String response) {
		AdSyncData data = new AdSyncData();
		// Set before parsing, so empty or malformed input also yields -1.
		data.setAdSyncPool(-1);
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				// A missing id becomes an empty string rather than null.
				data.setAdSyncId(jsonObject.optString("ad_sync_id", ""));
				data.setAdSyncPool(jsonObject.optInt("ad_sync_poll", -1));
			} catch (JSONException e) {
				LogFactory.get().e(AdSyncParser.class, "AdSyncData Parser error ", e);
			}
		}
		return data;
	}
}
