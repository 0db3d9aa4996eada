/*
 * Holds the main page as parsed data: the banner ad fields (site, partner, parameters, size,
 * poll), the video ad fields, and the page blocks in the order addPageItem receives them. Each
 * field is set one at a time through its setter. Nothing here parses or checks a value, so width
 * and height stay strings and adPoll stays whatever int was given, 0 until set. As a JsonStorable
 * it also keeps the raw JSON text and a load-complete flag beside the parsed values, but it only
 * stores them and never compares the two.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The main page: the blocks the vertical UI builds, in order, and the page's banner and pre-roll
 * video ad settings.
 */
public class PageMaster implements Serializable, JsonStorable {

	/**
	 * Changing this number makes instances serialized under the old number fail to deserialize.
	 */
	private static final long serialVersionUID = 1867925185423928010L;

	private String pageId;
	private String pageName;
	private String adSiteId;
	private String adPartnerId;
	private String adParamaters;
	private String adWidth;
	private String adHeight;
	private int adPoll;
	private String adVideoSiteId;
	private String adVideoPartnerId;
	private String adVideoParameters;
	/**
	 * Starts empty and is never null. getPageItems hands out this same list, so items added
	 * through it and through addPageItem land in one list, in the order of all adds together.
	 */
	private List<PageMasterItem> pageItems = new ArrayList<>();
	private String jsonData;
	/**
	 * false for a new page until setLoadComplete(true) is called.
	 */
	private boolean isLoadComplete;

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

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

	public String getAdParamaters() {
		return adParamaters;
	}

	public void setAdParamaters(String adParamaters) {
		this.adParamaters = adParamaters;
	}

	public String getAdWidth() {
		return adWidth;
	}

	public void setAdWidth(String adWidth) {
		this.adWidth = adWidth;
	}

	public String getAdHeight() {
		return adHeight;
	}

	public void setAdHeight(String adHeight) {
		this.adHeight = adHeight;
	}

	public int getAdPoll() {
		return adPoll;
	}

	public void setAdPoll(int adPoll) {
		this.adPoll = adPoll;
	}

	public String getAdVideoSiteId() {
		return adVideoSiteId;
	}

	public void setAdVideoSiteId(String adVideoSiteId) {
		this.adVideoSiteId = adVideoSiteId;
	}

	public String getAdVideoPartnerId() {
		return adVideoPartnerId;
	}

	public void setAdVideoPartnerId(String adVideoPartnerId) {
		this.adVideoPartnerId = adVideoPartnerId;
	}

	public String getAdVideoParameters() {
		return adVideoParameters;
	}

	public void setAdVideoParameters(String adVideoParameters) {
		this.adVideoParameters = adVideoParameters;
	}

	public List<PageMasterItem> getPageItems() {
		return pageItems;
	}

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

	public void addPageItem(PageMasterItem item) {
		pageItems.add(item);
	}
}
