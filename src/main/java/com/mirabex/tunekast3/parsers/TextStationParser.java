/*
 * Wraps text-station JSON in a TextStation after a parse that serves only as a check; the model
 * gets the text verbatim.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.TextStation;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the TextStation JSON as it came. Empty or malformed input leaves load-complete unset.
 */
public class TextStationParser implements Parser<TextStation> {

	@Override
	public TextStation parse(String response) {
		TextStation result = new TextStation();
		if (!TextUtils.isEmpty(response)) {
			try {
				// Throws for anything but a JSON object, a top-level array included.
				new JSONObject(response);
				result.setJsonData(response);
				result.setLoadComplete(true);
			} catch (JSONException e) {
				LogFactory.get().e(TextStationParser.class, "TextStation Parser error ", e);
			}
		}
		return result;
	}
}
