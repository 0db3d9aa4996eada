/*
 * Copies five ad settings (site id, partner id, parameters, width and height) from the camelCase
 * keys of a JSON response into a LyricsHelperData, each defaulting to an empty string.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.LyricsHelperData;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class LyricsHelperDataParser implements Parser<LyricsHelperData> {
	@Override
	public LyricsHelperData parse(String response) {
		LyricsHelperData lyricsHelperData = new LyricsHelperData();
		JSONObject jsonObject;
		// There is no empty-input check, so empty text goes straight to the JSONObject
		// constructor, which throws and leaves every field unset.
		try {
			jsonObject = new JSONObject(response);
			lyricsHelperData.setAdSiteId(jsonObject.optString("adSiteId", ""));
			lyricsHelperData.setAdPartnerId(jsonObject.optString("adPartnerId", ""));
			lyricsHelperData.setAdParameters(jsonObject.optString("adParameters", ""));
			lyricsHelperData.setAdWidth(jsonObject.optString("adWidth", ""));
			lyricsHelperData.setAdHeight(jsonObject.optString("adHeight", ""));
		} catch (JSONException e) {
			LogFactory.get().e(PodcastParser.class, "LyricsHelperData Parser error ", e);
		}
		System.gc();
		return lyricsHelperData;
	}
}
