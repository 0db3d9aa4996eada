/*
 * Stores the channel JSON verbatim in a YoutubeChannel once it parses as a JSON object, without
 * reading any field from it.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.YoutubeChannel;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the YoutubeChannel JSON as it came. Empty or malformed input leaves load-complete unset.
 */
public class YoutubeChannelParser implements Parser<YoutubeChannel> {

	@Override
	public YoutubeChannel parse(String response) {
		YoutubeChannel result = new YoutubeChannel();
		if (!TextUtils.isEmpty(response)) {
			try {
				// The parsed object is thrown away; parsing here only decides whether the two
				// setters run.
				new JSONObject(response);
				result.setJsonData(response);
				result.setLoadComplete(true);
			} catch (JSONException e) {
				LogFactory.get().e(YoutubeChannelParser.class, "YoutubeChannel Parser error ", e);
			}
		}
		return result;
	}
}
