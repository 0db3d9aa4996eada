/*
 * Holds the station's answer to a sent text as one raw JSON string, with a flag telling whether
 * loading finished; both are plain fields that the JsonStorable methods set and read.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;

/**
 * The answer to a text sent to the station, kept as the JSON it sends.
 */
public class TextStation implements Serializable, JsonStorable {

	private static final long serialVersionUID = 2018719881475339927L;

	private String jsonData;
	/**
	 * False until setLoadComplete(true) is called, whatever jsonData holds.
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
