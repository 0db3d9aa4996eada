/*
 * Two plain strings set by the caller and read back unchanged; unlike most models here, the class
 * is not Serializable.
 */
package com.mirabex.tunekast3.models;

/**
 * The first answer of the station API: where the station profile is fetched from.
 */
public class InitMaster {

	private String src;
	private String url;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
