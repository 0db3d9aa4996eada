/*
 * Turns the breaking news list JSON into a BreakingNews that holds the refresh interval and one
 * BreakingNewsItem for each entry of "items". A single BreakingNewsItemJsonParser fills all of the
 * entries.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.BreakingNews;
import com.mirabex.tunekast3.models.BreakingNewsItem;
import com.axhive.logging.LogFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the breaking news list: "interval" in seconds and the messages in "items".
 */
public class BreakingNewsParser implements Parser<BreakingNews> {

	@Override
	public BreakingNews parse(String response) {
		BreakingNews news = new BreakingNews();
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				news.setJsonData(response);
				// An absent or non-numeric interval reads as 0.
				news.setInterval(jsonObject.optInt("interval", 0));
				JSONArray jsonArray = jsonObject.optJSONArray("items");
				if (jsonArray != null) {
					BreakingNewsItemJsonParser itemParser = new BreakingNewsItemJsonParser();
					for (int i = 0; i < jsonArray.length(); i++) {
						BreakingNewsItem item = new BreakingNewsItem();
						// getJSONObject throws on an entry that is not an object, which ends the
						// loop: the items added so far stay, but the list is never marked
						// load-complete.
						itemParser.parseJson(item, jsonArray.getJSONObject(i));
						news.addItem(item);
					}
				}
				news.setLoadComplete(true);
			} catch (JSONException e) {
				LogFactory.get().e(BreakingNewsParser.class, "BreakingNews Parser error ", e);
			}
		}
		return news;
	}
}
