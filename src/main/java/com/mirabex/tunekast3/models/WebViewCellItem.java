/*
 * Holds one web view cell as its raw JSON string, with a flag telling whether loading finished;
 * the JsonStorable methods set and read them.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;

/**
 * One web view cell, kept as its JSON.
 */
public class WebViewCellItem implements Serializable, JsonStorable {

	private static final long serialVersionUID = 3693889910092047192L;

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
