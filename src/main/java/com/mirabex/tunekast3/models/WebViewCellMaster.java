/*
 * Keeps the web view cells of a page as the unparsed JSON string, plus a load-complete flag, both
 * exposed through JsonStorable.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;

/**
 * The web view cells of a page, kept as the JSON their URL sends.
 */
public class WebViewCellMaster implements Serializable, JsonStorable {

	private static final long serialVersionUID = 7129061258179395707L;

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
