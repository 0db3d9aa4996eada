/*
 * A CommonCellMaster is filled only when the text parses as JSON: a valid object's text is stored
 * whole and the model is marked load-complete, and nothing is read out of it.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.CommonCellMaster;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the CommonCellMaster JSON as it came. Empty or malformed input leaves load-complete unset.
 */
public class CommonCellMasterParser implements Parser<CommonCellMaster> {

	@Override
	public CommonCellMaster parse(String response) {
		CommonCellMaster result = new CommonCellMaster();
		if (!TextUtils.isEmpty(response)) {
			try {
				// Throws on anything but an object, before either setter runs.
				new JSONObject(response);
				result.setJsonData(response);
				result.setLoadComplete(true);
			} catch (JSONException e) {
				LogFactory.get().e(CommonCellMasterParser.class, "CommonCellMaster Parser error ", e);
			}
		}
		return result;
	}
}
