/*
 * A mutable, serializable holder of the three strings that describe one ad cell. The fields start
 * null and stay null until their setters run, and nothing here checks or parses them.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * One ad cell of an ad block: the ad network ids and parameters its view requests the ad with.
 */
public class AdCellItem implements Serializable {

	private static final long serialVersionUID = 1548660647373244180L;

	private String adSiteId;
	private String adPartnerId;
	/**
	 * Kept as raw text; nothing in this class splits it into a map.
	 */
	private String adParameters;

	public String getAdSiteId() {
		return adSiteId;
	}

	public void setAdSiteId(String adSiteId) {
		this.adSiteId = adSiteId;
	}

	public String getAdPartnerId() {
		return adPartnerId;
	}

	public void setAdPartnerId(String adPartnerId) {
		this.adPartnerId = adPartnerId;
	}

	public String getAdParameters() {
		return adParameters;
	}

	public void setAdParameters(String adParameters) {
		this.adParameters = adParameters;
	}
}
