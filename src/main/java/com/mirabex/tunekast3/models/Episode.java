/*
 * Holds one podcast episode's id, title, description, audio URL, duration text and next-screen
 * URL, plus the raw JSON and load flag from JsonStorable. getJson rebuilds a JSONObject from the
 * six fields each time it is called, without looking at the stored jsonData. A caller that changes
 * a field through its setter therefore sees the change in the next getJson result.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One podcast episode. getJson writes the same keys that EpisodeParser reads, so an episode kept
 * inside a stored DownloadItem loads back unchanged.
 */
public class Episode implements Serializable, JsonStorable {

	private static final long serialVersionUID = 4952730923652727570L;

	private String id;
	private String episodeTitle;
	private String episodeDescription;
	private String audioUrl;
	/**
	 * Kept as text; nothing here converts it to a number of seconds.
	 */
	private String duration;
	private String nxtScrnUrl;
	private String jsonData;
	private boolean isLoadComplete;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEpisodeTitle() {
		return episodeTitle;
	}

	public void setEpisodeTitle(String episodeTitle) {
		this.episodeTitle = episodeTitle;
	}

	public String getEpisodeDescription() {
		return episodeDescription;
	}

	public void setEpisodeDescription(String episodeDescription) {
		this.episodeDescription = episodeDescription;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getNxtScrnUrl() {
		return nxtScrnUrl;
	}

	public void setNxtScrnUrl(String nxtScrnUrl) {
		this.nxtScrnUrl = nxtScrnUrl;
	}

	@Override
	public String getJsonData() {
		return jsonData;
	}

	@Override
	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	@Override
	public boolean getLoadComplete() {
		return isLoadComplete;
	}

	@Override
	public void setLoadComplete(boolean loadComplete) {
		this.isLoadComplete = loadComplete;
	}

	/**
	 * Built from the fields on every call; null if a value can't be written.
	 */
	public JSONObject getJson() {
		JSONObject json = new JSONObject();
		try {
			// A null field leaves its key out, because org.json's put removes the key when the
			// value is null; a reader of the stored episode then finds that key missing.
			json.put("podcast_episode_id", id);
			// The title goes under line1 and the description under line2, so code that reads the
			// stored JSON must use these keys, not the field names.
			json.put("line1", episodeTitle);
			json.put("line2", episodeDescription);
			json.put("audio_url", audioUrl);
			json.put("duration", duration);
			json.put("nxt_scrn_url", nxtScrnUrl);
		} catch (JSONException e) {
			// Any failing put discards the partly built object, so callers must handle a null
			// result.
			json = null;
		}
		return json;
	}
}
