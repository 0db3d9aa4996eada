/*
 * Holds a video channel as the unparsed JSON string, with a load-complete flag; both are set and
 * read through the JsonStorable methods.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;

/**
 * A video channel, kept as the JSON its URL sends.
 */
public class YoutubeChannel implements Serializable, JsonStorable {

	private static final long serialVersionUID = 6899936288720587502L;

	private String jsonData;
	/**
	 * False until setLoadComplete(true) is called.
	 */
	private boolean isLoadComplete;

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
