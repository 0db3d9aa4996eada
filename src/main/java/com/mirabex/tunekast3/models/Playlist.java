/*
 * Holds one page of the played songs list: page name and title, two ad groups and the link to the
 * next page. The image ad and the list ad each have a site, partner, parameters and size, and the
 * list ad also has a poll time. Rows are kept in the order addPlaylistItem receives them. All
 * values are strings kept as given, sizes and poll time included, so any parsing happens wherever
 * they are read. Paging is carried only as data: nextListUrl and eol are stored and returned
 * unchanged. As a JsonStorable it also keeps the raw JSON text and a load-complete flag.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the played songs list, three songs to a cell, with the list's ad settings and the
 * URL of the next page.
 */
public class Playlist implements Serializable, JsonStorable {

	private static final long serialVersionUID = 692581146067626040L;

	private String pageName;
	private String pageTitle;
	private String adImageSiteId;
	private String adImagePartnerId;
	private String adImageParameters;
	private String adImageWidth;
	private String adImageHeight;
	private String adListSiteId;
	private String adListPartnerId;
	private String adListParameters;
	private String adListWidth;
	private String adListHeight;
	/**
	 * A string, not a number, so empty or non-numeric text passes through unchanged.
	 */
	private String adListPollTime;
	private String nextListUrl;
	private String eol;
	private String url;
	private String stationName;
	private String title;
	/**
	 * Each entry is a PlaylistCell of up to three songs. The list starts empty, is never null, and
	 * getPlaylistItems returns this live list.
	 */
	private List<PlaylistCell> playlistItems = new ArrayList<>();
	private String jsonData;
	/**
	 * false until setLoadComplete(true) is called, so a fresh instance reads as not loaded.
	 */
	private boolean isLoadComplete;

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public String getAdImageSiteId() {
		return adImageSiteId;
	}

	public void setAdImageSiteId(String adImageSiteId) {
		this.adImageSiteId = adImageSiteId;
	}

	public String getAdImagePartnerId() {
		return adImagePartnerId;
	}

	public void setAdImagePartnerId(String adImagePartnerId) {
		this.adImagePartnerId = adImagePartnerId;
	}

	public String getAdImageParameters() {
		return adImageParameters;
	}

	public void setAdImageParameters(String adImageParameters) {
		this.adImageParameters = adImageParameters;
	}

	public String getAdImageWidth() {
		return adImageWidth;
	}

	public void setAdImageWidth(String adImageWidth) {
		this.adImageWidth = adImageWidth;
	}

	public String getAdImageHeight() {
		return adImageHeight;
	}

	public void setAdImageHeight(String adImageHeight) {
		this.adImageHeight = adImageHeight;
	}

	public String getAdListSiteId() {
		return adListSiteId;
	}

	public void setAdListSiteId(String adListSiteId) {
		this.adListSiteId = adListSiteId;
	}

	public String getAdListPartnerId() {
		return adListPartnerId;
	}

	public void setAdListPartnerId(String adListPartnerId) {
		this.adListPartnerId = adListPartnerId;
	}

	public String getAdListParameters() {
		return adListParameters;
	}

	public void setAdListParameters(String adListParameters) {
		this.adListParameters = adListParameters;
	}

	public String getAdListWidth() {
		return adListWidth;
	}

	public void setAdListWidth(String adListWidth) {
		this.adListWidth = adListWidth;
	}

	public String getAdListHeight() {
		return adListHeight;
	}

	public void setAdListHeight(String adListHeight) {
		this.adListHeight = adListHeight;
	}

	public String getAdListPollTime() {
		return adListPollTime;
	}

	public void setAdListPollTime(String adListPollTime) {
		this.adListPollTime = adListPollTime;
	}

	public String getNextListUrl() {
		return nextListUrl;
	}

	public void setNextListUrl(String nextListUrl) {
		this.nextListUrl = nextListUrl;
	}

	public String getEol() {
		return eol;
	}

	public void setEol(String eol) {
		this.eol = eol;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Adds through this list and through addPlaylistItem write to the same list, so row order is
	 * the order of all adds together.
	 */
	public List<PlaylistCell> getPlaylistItems() {
		return playlistItems;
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

	public void addPlaylistItem(PlaylistCell cell) {
		playlistItems.add(cell);
	}
}
