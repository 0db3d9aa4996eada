/*
 * Turns one breaking news message into a BreakingNewsItem, from JSON text or from an object that
 * is already parsed. parse builds the object and hands it to parseJson, and BreakingNewsParser
 * calls parseJson in the same way for each entry of its list.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.BreakingNewsItem;
import com.axhive.logging.LogFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one breaking news message, as it comes in a breaking news list or in the player's
 * breaking news broadcast.
 */
public class BreakingNewsItemJsonParser implements Parser<BreakingNewsItem> {

	@Override
	public BreakingNewsItem parse(String response) {
		BreakingNewsItem item = new BreakingNewsItem();
		if (!TextUtils.isEmpty(response)) {
			try {
				parseJson(item, new JSONObject(response));
				// The raw text is kept only when it parsed as an object, so malformed text leaves
				// the item empty and never reaches the load-complete flag.
				item.setJsonData(response);
			} catch (JSONException e) {
				LogFactory.get().e(BreakingNewsItemJsonParser.class, "BreakingNewsItem Parser error ", e);
			}
		}
		return item;
	}

	/**
	 * The text lines come from the "lines" array in order; entries that are not text are kept as
	 * their text form.
	 */
	public void parseJson(BreakingNewsItem item, JSONObject jsonObject) {
		// Every absent key falls back to an empty string, so the item's getters see "" rather than
		// null.
		item.setAudioId(jsonObject.optString("audio_id", ""));
		item.setAudioUrl(jsonObject.optString("audio_url", ""));
		item.setImageUrl(jsonObject.optString("img_url", ""));
		item.setImageMd5(jsonObject.optString("img_md5", ""));
		item.setTime(jsonObject.optString("time", ""));
		JSONArray lines = jsonObject.optJSONArray("lines");
		if (lines != null) {
			for (int i = 0; i < lines.length(); i++) {
				item.addLine(lines.optString(i, ""));
			}
		}
		item.setLoadComplete(true);
	}
}
