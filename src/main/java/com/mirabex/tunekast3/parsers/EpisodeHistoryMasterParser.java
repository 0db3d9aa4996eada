/*
 * Reads episode history entries from the "items" array of a JSON response. parseItem builds one
 * EpisodeHistoryItem per element, and each is added to the master. The master is sorted by time
 * once all entries are in.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.CurrentMaster;
import com.mirabex.tunekast3.models.EpisodeHistoryItem;
import com.mirabex.tunekast3.models.EpisodeHistoryMaster;
import com.axhive.logging.LogFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeHistoryMasterParser implements
		Parser<EpisodeHistoryMaster> {

	@Override
	public EpisodeHistoryMaster parse(String response) {
		EpisodeHistoryMaster episodeHistoryMaster = new EpisodeHistoryMaster();
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArray = jsonObject.optJSONArray("items");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonItemObject = jsonArray.getJSONObject(i);
						EpisodeHistoryItem episodeHistoryItem = parseItem(jsonItemObject);
						if (episodeHistoryItem != null) {
							episodeHistoryMaster.addItem(episodeHistoryItem,
									false);
						}
					}
					// Sorting happens once, after the loop; if getJSONObject throws on a
					// non-object element, the items added so far stay but the sort is skipped.
					episodeHistoryMaster.sortByTime();
				}
			} catch (JSONException e) {
				LogFactory.get().e(CurrentMaster.class, "CurrentMaster Parser error ", e);
			}
		}
		System.gc();
		return episodeHistoryMaster;
	}

	/**
	 * Missing keys give an empty episode id, position 0 and time 0.
	 */
	private EpisodeHistoryItem parseItem(JSONObject jsonItemObject) {
		EpisodeHistoryItem result = new EpisodeHistoryItem();
		result.setEpisodeId(jsonItemObject.optString("episodeId", ""));
		result.setPlayPosition(jsonItemObject.optInt("position", 0));
		result.setSavedTime(jsonItemObject.optLong("time", 0));
		return result;
	}
}
