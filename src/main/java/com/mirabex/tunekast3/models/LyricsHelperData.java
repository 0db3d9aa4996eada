/*
 * Collects the lyrics screen's banner settings as five strings, each set on its own. Width and
 * height are kept as text, not as numbers.
 */
package com.mirabex.tunekast3.models;

/**
 * The ad settings of the lyrics screen.
 */
public class LyricsHelperData {

	private String adSiteId;
	private String adPartnerId;
	private String adParameters;
	private String adWidth;
	private String adHeight;

	public void setAdSiteId(String adSiteId) {
		this.adSiteId = adSiteId;
	}

	public void setAdPartnerId(String adPartnerId) {
		this.adPartnerId = adPartnerId;
	}

	public void setAdParameters(String adParameters) {
		this.adParameters = adParameters;
	}

	public void setAdWidth(String adWidth) {
		this.adWidth = adWidth;
	}

	public void setAdHeight(String adHeight) {
		this.adHeight = adHeight;
	}
}
