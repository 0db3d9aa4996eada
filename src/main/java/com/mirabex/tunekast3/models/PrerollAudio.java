/*
 * Holds one audio ad record: id, URL, checksum text and a repeat interval, plus the JsonStorable
 * raw JSON and load flag. Of the ad fields, only the URL has a getter.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;

/**
 * The audio ad played before the stream, and the interval in seconds after which another is due.
 */
public class PrerollAudio implements Serializable, JsonStorable {

	private static final long serialVersionUID = 3230554758045985265L;

	private String audioId;
	private String audioUrl;
	private String audioMd5;
	/**
	 * 0 until setAudioInterval runs. Being a long, it keeps values beyond int range as given.
	 */
	private long audioInterval;
	private String jsonData;
	private boolean isLoadComplete;

	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public void setAudioMd5(String audioMd5) {
		this.audioMd5 = audioMd5;
	}

	public void setAudioInterval(long audioInterval) {
		this.audioInterval = audioInterval;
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
}
