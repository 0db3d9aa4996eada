/*
 * Checks that the text is a JSON object and, if it is, stores it unread in a CommonCellItem and
 * marks it load-complete; the parsed object itself is thrown away.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.CommonCellItem;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the CommonCellItem JSON as it came. Empty or malformed input leaves load-complete unset.
 */
public class CommonCellItemParser implements Parser<CommonCellItem> {

	@Override
	public CommonCellItem parse(String response) {
		CommonCellItem result = new CommonCellItem();
		if (!TextUtils.isEmpty(response)) {
			try {
				// Built only to check the text; a JSONException skips both setters below.
				new JSONObject(response);
				result.setJsonData(response);
				result.setLoadComplete(true);
			} catch (JSONException e) {
				LogFactory.get().e(CommonCellItemParser.class, "CommonCellItem Parser error ", e);
			}
		}
		return result;
	}
}
