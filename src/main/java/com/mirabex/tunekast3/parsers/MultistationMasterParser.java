/*
 * Parses a station list response into a MultistationMaster: cache and update metadata, one
 * MultistationItem per element of "items" (each parsed from its own JSON text), and a tab list cut
 * from a pipe-separated string. The injected TestingHelper can replace both the parsed JSON before
 * it is read and the finished master before it is returned. It must therefore be injected before
 * parse runs.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.MultistationItem;
import com.mirabex.tunekast3.models.MultistationMaster;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultistationMasterParser implements Parser<MultistationMaster> {
	
	 @Inject
	 private TestingHelper testingHelper;
	
	@Override
	public MultistationMaster parse(String response) {
		MultistationMaster cp = new MultistationMaster();
		JSONObject jsonObject;
		JSONArray jsonArray;
		if (!TextUtils.isEmpty(response)) {
			try {	
				jsonObject = new JSONObject(response);
				jsonObject = testingHelper.prepareTestData(1111, jsonObject);
				cp.setCachePriod(jsonObject.optInt("cache_period", 0));
				cp.setListMd5(jsonObject.optString("list_md5"));
				cp.setCachePollUrl(jsonObject.optString("cache_poll_url"));
				cp.setTimeTaken(jsonObject.optLong("time_taken"));
				cp.setPageName(jsonObject.optString("page_name", ""));
				// Absent timestamps and station ids become -1 rather than 0.
				cp.setLastUpdateTime(jsonObject.optLong("last_update_time", -1));
				cp.setLastPlayedStationId(jsonObject.optInt("last_played_station_id", -1));

				jsonArray = jsonObject.optJSONArray("items");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject cpItem = (JSONObject) jsonArray.get(i);
						MultistationItemParser cpParser = new MultistationItemParser();
						MultistationItem item = cpParser.parse(cpItem
								.toString());
						cp.addStation(item);
					}
				}
				// For example "News|Music" gives two tabs, while "|" splits to an empty array and
				// so gives null, the same as a missing or empty key.
				String tabs = jsonObject.optString("tabs");
				if (!TextUtils.isEmpty(tabs)) {
					String[] arr = tabs.split("\\|");
					if (arr != null && arr.length > 0) {
						cp.setTabs(arr);
					} else {
						cp.setTabs(null);
					}
				} else {
					cp.setTabs(null);
				}
				// The stored text is the original response, not the object returned by the testing
				// helper.
				cp.setJsonData(response);
				cp.setLoadComplete(true);
				cp = testingHelper.prepareTestData(1110, cp);
			} catch (JSONException e) {
				LogFactory.get().e(MultistationMaster.class, "MultistationMaster Parser error ", e);
			}
		}
		System.gc();
		return cp;
	}

}
