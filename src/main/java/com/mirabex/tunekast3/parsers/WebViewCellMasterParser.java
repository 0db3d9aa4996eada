/*
 * Checks web view master JSON by parsing it once, then stores the same text in a WebViewCellMaster
 * and marks it load-complete.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.WebViewCellMaster;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the WebViewCellMaster JSON as it came. Empty or malformed input leaves load-complete unset.
 */
public class WebViewCellMasterParser implements Parser<WebViewCellMaster> {

	@Override
	public WebViewCellMaster parse(String response) {
		WebViewCellMaster result = new WebViewCellMaster();
		if (!TextUtils.isEmpty(response)) {
			try {
				// A top-level array throws here too, since only an object is accepted.
				new JSONObject(response);
				result.setJsonData(response);
				result.setLoadComplete(true);
			} catch (JSONException e) {
				LogFactory.get().e(WebViewCellMasterParser.class, "WebViewCellMaster Parser error ", e);
			}
		}
		return result;
	}
}
