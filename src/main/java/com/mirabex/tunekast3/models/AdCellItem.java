package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * One ad cell of an ad block: the ad network ids and parameters its view requests the ad with.
 */
public class AdCellItem implements Serializable {

	private static final long serialVersionUID = 1548660647373244180L;

	private String siteId;
	private String partnerId;
	private String adParameters;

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
}
