/*
 * Accepts web view cell JSON only when it parses as an object, then hands the unchanged text to a
 * WebViewCellItem and flags it loaded.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.WebViewCellItem;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the WebViewCellItem JSON as it came. Empty or malformed input leaves load-complete unset.
 */
public class WebViewCellItemParser implements Parser<WebViewCellItem> {

	@Override
	public WebViewCellItem parse(String response) {
		WebViewCellItem result = new WebViewCellItem();
		if (!TextUtils.isEmpty(response)) {
			try {
				// A check only: the setters below run just when this succeeds.
				new JSONObject(response);
				result.setJsonData(response);
				result.setLoadComplete(true);
			} catch (JSONException e) {
				LogFactory.get().e(WebViewCellItemParser.class, "WebViewCellItem Parser error ", e);
			}
		}
		return result;
	}
}
