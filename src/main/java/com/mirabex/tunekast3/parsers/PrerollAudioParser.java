/*
 * Reads the pre-roll JSON into a PrerollAudio: the id, URL and md5 of the audio and the interval
 * as a long. It keeps the raw text and marks the model load-complete once the text has parsed.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.PrerollAudio;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the pre-roll audio answer: the audio to play and the interval in seconds until the next.
 */
public class PrerollAudioParser implements Parser<PrerollAudio> {

	@Override
	public PrerollAudio parse(String response) {
		PrerollAudio audio = new PrerollAudio();
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Malformed text throws before this line, so the model stays empty.
				audio.setJsonData(response);
				audio.setAudioId(jsonObject.optString("audio_id", ""));
				audio.setAudioUrl(jsonObject.optString("audio_url", ""));
				audio.setAudioMd5(jsonObject.optString("audio_md5", ""));
				// An absent or non-numeric interval reads as 0.
				audio.setAudioInterval(jsonObject.optLong("audio_interval", 0));
				audio.setLoadComplete(true);
			} catch (JSONException e) {
				LogFactory.get().e(PrerollAudioParser.class, "PrerollAudio Parser error ", e);
			}
		}
		return audio;
	}
}
