/*
 * Keeps a song's lyrics as one unparsed JSON string with a load-complete flag that starts false.
 * Readers must parse getJsonData themselves to get the lines.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;

/**
 * The lyrics of a song, kept as the JSON the lyrics URL sends.
 */
public class Lyrics implements Serializable, JsonStorable {

	private static final long serialVersionUID = 1376578593537080167L;

	private String jsonData;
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
