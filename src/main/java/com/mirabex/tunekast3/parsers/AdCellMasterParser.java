/*
 * Builds an AdCellMaster from a JSON string by storing the raw text and then reading each object
 * of "items" with AdCellItemParser.parseJson. A complete pass marks the master loaded. Any
 * JSONException is logged, and the master is returned as far as it got.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.AdCellItem;
import com.mirabex.tunekast3.models.AdCellMaster;
import com.axhive.logging.LogFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ad cells of an ad block from the "items" array, in order.
 */
public class AdCellMasterParser implements Parser<AdCellMaster> {

	@Override
	public AdCellMaster parse(String response) {
		AdCellMaster master = new AdCellMaster();
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Stored only after the text parses as an object but before the items are read, so
				// a failure among the items leaves the JSON set and the load not complete.
				master.setJsonData(response);
				// A missing or non-array "items" skips the loop, so the result has no items but
				// still counts as loaded.
				JSONArray jsonArray = jsonObject.optJSONArray("items");
				if (jsonArray != null) {
					AdCellItemParser itemParser = new AdCellItemParser();
					for (int i = 0; i < jsonArray.length(); i++) {
						AdCellItem item = new AdCellItem();
						// getJSONObject throws when an entry is not an object, which ends the
						// loop; the items added before it stay in the master.
						itemParser.parseJson(item, jsonArray.getJSONObject(i));
						master.addItem(item);
					}
				}
				master.setLoadComplete(true);
			} catch (JSONException e) {
				LogFactory.get().e(AdCellMasterParser.class, "AdCellMaster Parser error ", e);
			}
		}
		return master;
	}
}
