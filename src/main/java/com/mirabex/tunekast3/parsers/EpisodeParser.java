/*
 * Reads an episode's JSON into an Episode. parse checks and stores the text, and parseJson copies
 * each field, so a caller that already holds a parsed object can fill an Episode without the text.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.Episode;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one episode of a podcast's episode list; the keys are those Episode.getJson writes.
 */
public class EpisodeParser implements Parser<Episode> {

	@Override
	public Episode parse(String response) {
		Episode episode = new Episode();
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				episode.setJsonData(response);
				parseJson(episode, jsonObject);
				// Set after parseJson, which cannot throw, so only malformed text leaves it unset.
				episode.setLoadComplete(true);
			} catch (JSONException e) {
				LogFactory.get().e(EpisodeParser.class, "Episode Parser error ", e);
			}
		}
		return episode;
	}

	/**
	 * Never throws: absent keys become empty strings, and the title and description come from the
	 * keys line1 and line2.
	 */
	public void parseJson(Episode episode, JSONObject jsonObject) {
		episode.setId(jsonObject.optString("podcast_episode_id", ""));
		episode.setEpisodeTitle(jsonObject.optString("line1", ""));
		episode.setEpisodeDescription(jsonObject.optString("line2", ""));
		episode.setAudioUrl(jsonObject.optString("audio_url", ""));
		episode.setDuration(jsonObject.optString("duration", ""));
		episode.setNxtScrnUrl(jsonObject.optString("nxt_scrn_url", ""));
	}
}
