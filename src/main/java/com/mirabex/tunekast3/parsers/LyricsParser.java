/*
 * Stores lyrics JSON in a Lyrics without reading any field, after checking that it parses as an
 * object.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.Lyrics;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the Lyrics JSON as it came. Empty or malformed input leaves load-complete unset.
 */
public class LyricsParser implements Parser<Lyrics> {

	@Override
	public Lyrics parse(String response) {
		Lyrics result = new Lyrics();
		if (!TextUtils.isEmpty(response)) {
			try {
				// Parsed only to reject malformed text; the object itself is discarded.
				new JSONObject(response);
				result.setJsonData(response);
				result.setLoadComplete(true);
			} catch (JSONException e) {
				LogFactory.get().e(LyricsParser.class, "Lyrics Parser error ", e);
			}
		}
		return result;
	}
}
