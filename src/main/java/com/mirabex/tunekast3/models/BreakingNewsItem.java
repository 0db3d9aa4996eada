/*
 * Describes one breaking news message: audio id and URL, image URL and its MD5, a time string and
 * an ordered list of text lines. Each item also carries its own raw JSON and load flag, so it can
 * be stored on its own through JsonStorable.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One breaking news message: its audio, its image and the text lines shown in its place.
 */
public class BreakingNewsItem implements Serializable, JsonStorable {

	private static final long serialVersionUID = 671558002147291002L;

	private String audioId;
	private String audioUrl;
	private String imageUrl;
	/**
	 * The MD5 travels with the image URL as text; nothing here computes or checks it.
	 */
	private String imageMd5;
	/**
	 * Kept as the text it arrived in; nothing here reads it as a time.
	 */
	private String time;
	private List<String> lines = new ArrayList<>();
	private String jsonData;
	private boolean isLoadComplete;

	public String getAudioId() {
		return audioId;
	}

	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageMd5() {
		return imageMd5;
	}

	public void setImageMd5(String imageMd5) {
		this.imageMd5 = imageMd5;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<String> getLines() {
		return lines;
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
	 * Lines keep the order in which they are added, and the list keeps duplicates and nulls as
	 * well.
	 */
	public void addLine(String line) {
		lines.add(line);
	}
}
