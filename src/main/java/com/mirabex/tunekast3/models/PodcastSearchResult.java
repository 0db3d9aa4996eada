/*
 * Holds one page of podcast search results with its list-ad and interstitial-ad settings, all kept
 * as raw strings, and serves it to PodcastActivity through the PodcastListItemProvider methods.
 * Paging state lives in eol and nextListUrl: listIsEol reports the last page, listGetNextListUrl
 * gives the next one to fetch, and listCopy folds a later page into this object by appending its
 * items. The list-ad fields feed listGetAdProperties, while jsonData and the load flag back the
 * JsonStorable contract.
 */
package com.mirabex.tunekast3.models;

import android.text.TextUtils;

import com.mirabex.tunekast3.activities.PodcastActivity;
import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PodcastSearchResult implements Serializable, JsonStorable, PodcastActivity.PodcastListItemProvider {

	/**
	 * List-ad settings stay as strings here; listGetAdProperties hands width, height and poll time
	 * to the AdRequestProperties setters that take strings.
	 */
	private String adListSiteId;
	private String adListPartnerId;
	private String adListParameters;
	private String adListWidth;
	private String adListHeight;
	private String adListPollTime;
	
	/**
	 * Interstitial settings are only stored and returned; neither listGetAdProperties nor listCopy
	 * reads or writes them.
	 */
	private String adInterstitialImageSiteId;
	private String adInterstitialImagePartnerId;
	private String adInterstitialImageParameters;	
	private String adInterstitialImageWidth;
	private String adInterstitialImageHeight;
	
	/**
	 * End-of-list marker; only the exact string "1" counts as the last page in listIsEol.
	 */
	private String eol;
	private String nextListUrl;
	
	private String pageName;
	
	/**
	 * Created empty and never replaced, only appended to or cleared by listCopy, so
	 * getPodcastItems and listGetItems always hand out this same live list.
	 */
	private List<PodcastSearchResultItem> podcastItems = new ArrayList<PodcastSearchResultItem>();
	
	private boolean isLoadComplete;
	
	/**
	 * Raw JSON text kept for the JsonStorable contract; nothing in this class reads it.
	 */
	private String jsonData;

	@Override
	public boolean getLoadComplete() {
		return isLoadComplete;
	}

	@Override
	public void setLoadComplete(boolean isLoadComplete) {
		this.isLoadComplete = isLoadComplete;
		
	}

	@Override
	public String getJsonData() {
		return jsonData;
	}

	@Override
	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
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

	public String getAdInterstitialImageSiteId() {
		return adInterstitialImageSiteId;
	}

	public void setAdInterstitialImageSiteId(String adInterstitialImageSiteId) {
		this.adInterstitialImageSiteId = adInterstitialImageSiteId;
	}

	public String getAdInterstitialImagePartnerId() {
		return adInterstitialImagePartnerId;
	}

	public void setAdInterstitialImagePartnerId(String adInterstitialImagePartnerId) {
		this.adInterstitialImagePartnerId = adInterstitialImagePartnerId;
	}

	public String getAdInterstitialImageParameters() {
		return adInterstitialImageParameters;
	}

	public void setAdInterstitialImageParameters(String adInterstitialImageParameters) {
		this.adInterstitialImageParameters = adInterstitialImageParameters;
	}

	public String getAdInterstitialImageWidth() {
		return adInterstitialImageWidth;
	}

	public void setAdInterstitialImageWidth(String adInterstitialImageWidth) {
		this.adInterstitialImageWidth = adInterstitialImageWidth;
	}

	public String getAdInterstitialImageHeight() {
		return adInterstitialImageHeight;
	}

	public void setAdInterstitialImageHeight(String adInterstitialImageHeight) {
		this.adInterstitialImageHeight = adInterstitialImageHeight;
	}

	public String getEol() {
		return eol;
	}

	public void setEol(String eol) {
		this.eol = eol;
	}

	public String getNextListUrl() {
		return nextListUrl;
	}

	public void setNextListUrl(String nextListUrl) {
		this.nextListUrl = nextListUrl;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	/**
	 * Returns the internal list itself, so a caller that adds or removes items changes this
	 * result.
	 */
	public List<PodcastSearchResultItem> getPodcastItems() {
		return podcastItems;
	}

	@Override
	public String toString() {
		return "PodcastSearchResult{adListSiteId='" + adListSiteId
				+ "', adListPartnerId='" + adListPartnerId + "', adListParameters='"
				+ adListParameters + "', adListWidth='" + adListWidth
				+ "', adListHeight='" + adListHeight + "', adListPollTime='"
				+ adListPollTime + "', adInterstitialImageSiteId='"
				+ adInterstitialImageSiteId + "', adInterstitialImagePartnerId='"
				+ adInterstitialImagePartnerId + "', adInterstitialImageParameters='"
				+ adInterstitialImageParameters + "', adInterstitialImageWidth='"
				+ adInterstitialImageWidth + "', adInterstitialImageHeight='"
				+ adInterstitialImageHeight + "', eol='" + eol + "', nextListUrl='"
				+ nextListUrl + "', podcastItems=" + podcastItems
				+ ", isLoadComplete=" + isLoadComplete + "}";
	}

	@Override
	public List<? extends PodcastActivity.PodcastListItem> listGetItems() {
		return podcastItems;
	}

	@Override
	public boolean listIsEol() {
		// True only when eol is exactly "1"; null, "", "0" or "true" all give false.
		boolean isEol = false;
		if(!TextUtils.isEmpty(eol) && "1".equals(eol)){
			isEol = true;
		}
		return isEol;
	}

	@Override
	public String listGetNextListUrl() {
		return getNextListUrl();
	}

	/**
	 * Builds a new AdRequestProperties on every call from the list-ad fields only, so changing the
	 * returned object leaves this result untouched.
	 */
	@Override
	public AdRequestProperties listGetAdProperties() {
		AdRequestProperties properties = new AdRequestProperties();
		properties.setPartnerId(getAdListPartnerId());
		properties.setSiteId(getAdListSiteId());
		properties.setAdParameters(getAdListParameters());
		properties.setHeightFromString(getAdListHeight());
		properties.setWidthFromString(getAdListWidth());
		properties.setPollTimeFromString(getAdListPollTime());
		return properties;
	}

	/**
	 * When the source is another search result, a newer page is merged into this one: its items go
	 * after the current ones, and paging state plus four list-ad fields come from it, while ad
	 * width, height and pageName keep their current values. For example, 20 items here plus a
	 * source page of 20 gives 40, and nextListUrl becomes the source's next URL.
	 */
	@Override
	public void listCopy(PodcastActivity.PodcastListItemProvider source) {
		if(source instanceof PodcastSearchResult){
			PodcastSearchResult searchSource = (PodcastSearchResult)source;
			podcastItems.addAll(((PodcastSearchResult)source).getPodcastItems());
			setNextListUrl(searchSource.getNextListUrl());
			setEol(searchSource.getEol());
			setAdListPartnerId(searchSource.getAdListPartnerId());
			setAdListParameters(searchSource.getAdListParameters());
			setAdListSiteId(searchSource.getAdListSiteId());
			setAdListPollTime(searchSource.getAdListPollTime());
		}else{
			// Any other provider type empties the item list and copies only its ad settings. Here
			// eol and nextListUrl stay as they were, and the poll time is written back in decimal
			// string form.
			podcastItems.clear();
			AdRequestProperties properties = source.listGetAdProperties();
			setAdListPartnerId(properties.getPartnerId());
			setAdListParameters(properties.getAdParameters());
			setAdListSiteId(properties.getSiteId());
			setAdListPollTime(Long.toString(properties.getPollTime()));
		}
	}

	/**
	 * Returns null whatever pageName holds; that field is reachable only through getPageName.
	 */
	@Override
	public String listPageName() {
		return null;
	}
}
