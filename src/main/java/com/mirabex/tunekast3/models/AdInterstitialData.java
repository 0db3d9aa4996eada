/*
 * Holds the site id, partner id and parameter text for an interstitial or pre-roll video ad. It is
 * filled either through setters or by copying from a StationProfile, which marks it loaded at
 * once. getJsonData builds fresh JSON from the three fields on every call rather than returning
 * stored text, and mapParameters parses the parameter text only when it is asked for.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;
import com.mirabex.tunekast3.utils.MirabexAppUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where an interstitial or pre-roll video ad is requested: site and partner id and the ad
 * parameters. It is stored as JSON built from its fields, the keys AdInterstitialDataParser reads.
 */
public class AdInterstitialData implements Serializable, JsonStorable {

	private static final long serialVersionUID = 1834770267273828186L;

	private String siteId;
	private String partnerId;
	private String parameters;
	private String jsonData;
	private boolean isLoadComplete;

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

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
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

	public AdInterstitialData() {
	}

	/**
	 * Takes the station's pre-roll video ad settings.
	 */
	public AdInterstitialData(StationProfile profile) {
		siteId = profile.getAdPrerollVideoSiteId();
		partnerId = profile.getAdPrerollVideoPartnerId();
		parameters = profile.getAdPrerollVideoParameters();
		// A holder built this way counts as loaded as soon as it exists; the no-argument
		// constructor leaves the flag false until setLoadComplete(true) is called.
		isLoadComplete = true;
	}

	/**
	 * The ad parameters as the target parameter map of a request.
	 */
	public HashMap<String, Object> mapParameters() {
		// The parsed map is copied into a new HashMap, so the caller always gets a HashMap of its
		// own, whatever map type the parser returns.
		return new HashMap<String, Object>(MirabexAppUtils.createMapFromAdParameters(parameters));
	}

	@Override
	public String getJsonData() {
		JSONObject json = new JSONObject();
		try {
			// A null field leaves its key out, because org.json's put removes the key when the
			// value is null.
			json.put("site_id", siteId);
			json.put("partner_id", partnerId);
			json.put("parameters", parameters);
		} catch (JSONException e) {
			// If any put throws, the whole object is abandoned and null is returned instead of
			// partial JSON.
			return null;
		}
		return json.toString();
	}
}
