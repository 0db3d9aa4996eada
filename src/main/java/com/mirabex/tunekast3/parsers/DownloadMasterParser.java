/*
 * Rebuilds a DownloadMaster from its stored JSON. Each object of "items" goes to
 * DownloadItemParser.parseJson, and the results are added in order.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.DownloadMaster;
import com.axhive.logging.LogFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads back the "items" array that DownloadMaster.getJsonData writes, one stored DownloadItem
 * each.
 */
public class DownloadMasterParser implements Parser<DownloadMaster> {

	@Override
	public DownloadMaster parse(String response) {
		DownloadMaster master = new DownloadMaster();
		if (!TextUtils.isEmpty(response)) {
			try {
				// Unlike most parsers here, this one sets neither the raw text nor load-complete
				// on the master.
				JSONArray jsonArray = new JSONObject(response).optJSONArray("items");
				if (jsonArray != null) {
					DownloadItemParser itemParser = new DownloadItemParser();
					for (int i = 0; i < jsonArray.length(); i++) {
						DownloadItem item = new DownloadItem();
						// An entry that is not an object throws and stops the loop, keeping the
						// items read before it.
						itemParser.parseJson(item, jsonArray.getJSONObject(i));
						master.addItem(item);
					}
				}
			} catch (JSONException e) {
				LogFactory.get().e(DownloadMasterParser.class, "DownloadMaster Parser error ", e);
			}
		}
		return master;
	}
}
