/*
 * Collects everything a banner request needs as plain mutable fields. Size and poll time can be
 * set as numbers or from server text, which toNumber converts. The ad parameter string is parsed
 * into a map only when getParsedAdParameters is called.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.MirabexAppUtils;

import java.util.Map;

/**
 * What a banner request needs: the ad network ids, the parameters, the banner size and the poll
 * time in seconds. The tag name is the key it is stored under.
 */
public class AdRequestProperties {

	private String siteId;
	private String partnerId;
	private String adParameters;
	private int width;
	private int height;
	private long pollTime;
	private String tagName;

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getAdParameters() {
		return adParameters;
	}

	public void setAdParameters(String adParameters) {
		this.adParameters = adParameters;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public long getPollTime() {
		return pollTime;
	}

	public void setPollTime(long pollTime) {
		this.pollTime = pollTime;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * The FromString setters take the text the servers send; text that is not a number gives 0.
	 */
	public void setWidthFromString(String width) {
		// The text is parsed as a long and then cast to int, so "3000000000" wraps to -1294967296
		// rather than giving 0.
		this.width = (int) toNumber(width);
	}

	public void setHeightFromString(String height) {
		this.height = (int) toNumber(height);
	}

	public void setPollTimeFromString(String pollTime) {
		this.pollTime = toNumber(pollTime);
	}

	private static long toNumber(String value) {
		try {
			// Trimming lets " 60 " read as 60. Null, empty or "60px" throw, and the catch turns
			// that into 0.
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public Map<String, Object> getParsedAdParameters() {
		// Parsed again from the stored text on every call.
		return MirabexAppUtils.createMapFromAdParameters(adParameters);
	}
}
