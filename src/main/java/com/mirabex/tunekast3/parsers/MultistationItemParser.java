/*
 * Builds one MultistationItem from the JSON text of a single station. The station id defaults to
 * 0, and every other field, from display name through next-screen URL, defaults to an empty string
 * when its key is absent. MultistationMasterParser uses it for each element of its items array.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.MultistationItem;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MultistationItemParser implements Parser<MultistationItem> {

	public MultistationItemParser() {
	}

	@Override
	public MultistationItem parse(String response) {
		MultistationItem multistationItem = new MultistationItem();
		JSONObject jsonObject;
		if (!TextUtils.isEmpty(response)) {
			try {
				jsonObject = new JSONObject(response);
				multistationItem.setJsonData(response);

				multistationItem.setStationId(jsonObject.optInt("station_id", 0));
				multistationItem.setDisplayStationName(jsonObject.optString("display_station_name", ""));
				multistationItem.setStationName(jsonObject.optString("station_name", ""));
				multistationItem.setGenreName(jsonObject.optString("genre_name", ""));
				multistationItem.setGenreNameSpa(jsonObject.optString("genre_name_spa", ""));
				multistationItem.setCity(jsonObject.optString("city", ""));
				multistationItem.setState(jsonObject.optString("state", ""));
				multistationItem.setIcon(jsonObject.optString("icon", ""));
				multistationItem.setIconMd5(jsonObject.optString("icon_md5", ""));
				multistationItem.setText1(jsonObject.optString("text1", ""));
				multistationItem.setText2(jsonObject.optString("text2", ""));
				multistationItem.setNxtSrnUrl(jsonObject.optString("nxt_srn_url", ""));
				// Set only when the text parsed as a JSON object; empty input or malformed JSON
				// returns the item without this flag or any fields.
				multistationItem.setLoadComplete(true);
			} catch (JSONException e) {
				LogFactory.get().e(MultistationItem.class, "MultistationItem Parser error ", e);
			}
		}
		System.gc();
		return multistationItem;
	}

}
