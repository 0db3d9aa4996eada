/*
 * Fills an AdCellItem with the site id, partner id and parameters of one ad cell. parse handles a
 * whole JSON string, and parseJson works on an already parsed object. Failures only log and return
 * the item as far as it got.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.AdCellItem;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one ad cell; AdCellMasterParser calls parseJson for each entry of its items.
 */
public class AdCellItemParser implements Parser<AdCellItem> {

	@Override
	public AdCellItem parse(String response) {
		AdCellItem item = new AdCellItem();
		// Null or empty input returns a new item with no field set.
		if (!TextUtils.isEmpty(response)) {
			try {
				parseJson(item, new JSONObject(response));
			} catch (JSONException e) {
				// Malformed JSON is logged, and the item is still returned with its fields unset.
				LogFactory.get().e(AdCellItemParser.class, "AdCellItem Parser error ", e);
			}
		}
		return item;
	}

	/**
	 * A null object leaves the item untouched.
	 */
	public void parseJson(AdCellItem item, JSONObject jsonObject) {
		if (jsonObject != null) {
			// Each missing key becomes an empty string, so after this call none of the three
			// fields is null.
			item.setAdSiteId(jsonObject.optString("ad_site_id", ""));
			item.setAdPartnerId(jsonObject.optString("ad_partner_id", ""));
			item.setAdParameters(jsonObject.optString("ad_parameters", ""));
		}
	}
}
