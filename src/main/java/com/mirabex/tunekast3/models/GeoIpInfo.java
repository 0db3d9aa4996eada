/*
 * Stores the device's IP-based location only as raw JSON text with a load-complete flag. Any field
 * has to be parsed out of getJsonData by the caller.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;

/**
 * Where the device is by its IP address, kept as the JSON the geo IP service sends.
 */
public class GeoIpInfo implements Serializable, JsonStorable {

	private static final long serialVersionUID = 3872488120563954940L;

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
