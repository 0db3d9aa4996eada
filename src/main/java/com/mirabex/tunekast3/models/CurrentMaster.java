/*
 * Holds the now-playing result of a metadata poll: the ordered cells shown on the player, the
 * banner, interstitial and pre-roll audio ad settings, and the URL and interval for the next poll.
 * Parsers fill it through setters and addCurrentMasterItem, and the player reads the cells by
 * position. equals and hashCode both rest on itemsMd5 alone, so two results with different cells
 * but the same MD5 count as equal. Setting needRefresh forces inequality, which makes a marked
 * result always count as new.
 */
package com.mirabex.tunekast3.models;

import android.text.TextUtils;

import com.mirabex.tunekast3.polling.MetadataDrivenModel;
import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What is playing now: the cells shown on the player, their ad settings and how often to poll
 * again. Two masters are equal when neither is marked for refresh and both carry the same non-empty
 * items MD5, so an unchanged poll result does not redraw the player.
 */
public class CurrentMaster implements Serializable, JsonStorable, MetadataDrivenModel {

	private static final long serialVersionUID = 3273551984151338541L;

	private String adInterstitialImageParameters;
	private String adInterstitialImagePartnerId;
	private String adInterstitialImageSiteId;
	/**
	 * The interstitial poll is stored as a number, while the banner poll in adPoll stays as raw
	 * text.
	 */
	private long adInterstitialPoll;
	private int pollingTime;
	private String pollingURL;
	private String adHeight;
	private String adInterstitialImageHeight;
	private String adInterstitialImageWidth;
	private String adParameters;
	private String adPartherId;
	private String adPoll;
	private String adSiteId;
	private String adWidth;
	private String preRollAudioInterval;
	private String preRollAudioUrl;
	private List<CurrentMasterItem> currentMasterItems = new ArrayList<>();
	/**
	 * When true, equals returns false against any master, this one included.
	 */
	private boolean needRefresh;
	/**
	 * The text that equals compares; a null or empty value means no two masters are ever equal.
	 */
	private String itemsMd5;
	private String jsonData;
	private boolean isLoadComplete;

	public String getAdInterstitialImageParameters() {
		return adInterstitialImageParameters;
	}

	public void setAdInterstitialImageParameters(String adInterstitialImageParameters) {
		this.adInterstitialImageParameters = adInterstitialImageParameters;
	}

	public String getAdInterstitialImagePartnerId() {
		return adInterstitialImagePartnerId;
	}

	public void setAdInterstitialImagePartnerId(String adInterstitialImagePartnerId) {
		this.adInterstitialImagePartnerId = adInterstitialImagePartnerId;
	}

	public String getAdInterstitialImageSiteId() {
		return adInterstitialImageSiteId;
	}

	public void setAdInterstitialImageSiteId(String adInterstitialImageSiteId) {
		this.adInterstitialImageSiteId = adInterstitialImageSiteId;
	}

	public long getAdInterstitialPoll() {
		return adInterstitialPoll;
	}

	public void setAdInterstitialPoll(long adInterstitialPoll) {
		this.adInterstitialPoll = adInterstitialPoll;
	}

	public int getPollingTime() {
		return pollingTime;
	}

	public void setPollingTime(int pollingTime) {
		this.pollingTime = pollingTime;
	}

	public String getPollingURL() {
		return pollingURL;
	}

	public void setPollingURL(String pollingURL) {
		this.pollingURL = pollingURL;
	}

	public void setAdHeight(String adHeight) {
		this.adHeight = adHeight;
	}

	public void setAdInterstitialImageHeight(String adInterstitialImageHeight) {
		this.adInterstitialImageHeight = adInterstitialImageHeight;
	}

	public void setAdInterstitialImageWidth(String adInterstitialImageWidth) {
		this.adInterstitialImageWidth = adInterstitialImageWidth;
	}

	public void setAdParameters(String adParameters) {
		this.adParameters = adParameters;
	}

	public void setAdPartherId(String adPartherId) {
		this.adPartherId = adPartherId;
	}

	public void setAdPoll(String adPoll) {
		this.adPoll = adPoll;
	}

	public void setAdSiteId(String adSiteId) {
		this.adSiteId = adSiteId;
	}

	public void setAdWidth(String adWidth) {
		this.adWidth = adWidth;
	}

	public void setPreRollAudioInterval(String preRollAudioInterval) {
		this.preRollAudioInterval = preRollAudioInterval;
	}

	public void setPreRollAudioUrl(String preRollAudioUrl) {
		this.preRollAudioUrl = preRollAudioUrl;
	}

	/**
	 * The live list, the same one that addCurrentMasterItem appends to.
	 */
	public List<CurrentMasterItem> getCurrentMasterItems() {
		return currentMasterItems;
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	public void setItemsMd5(String itemsMd5) {
		this.itemsMd5 = itemsMd5;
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

	public void addCurrentMasterItem(CurrentMasterItem item) {
		currentMasterItems.add(item);
	}

	/**
	 * An index outside the list gives null.
	 */
	public CurrentMasterItem getCurrentMasterItem(int index) {
		// On an empty list getCurrentMasterItem(0) gives null, so callers need not check getSize
		// first.
		return index >= 0 && index < currentMasterItems.size() ? currentMasterItems.get(index) : null;
	}

	public int getSize() {
		return currentMasterItems.size();
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(obj instanceof CurrentMaster)) {
			return false;
		}
		CurrentMaster other = (CurrentMaster) obj;
		// Two masters with itemsMd5 "abc" and needRefresh false are equal even if their cells
		// differ. If either one is marked for refresh, or the MD5 is null or empty, they are not
		// equal, even when a master is compared with itself.
		return !needRefresh && !other.needRefresh && !TextUtils.isEmpty(itemsMd5) && itemsMd5.equals(other.itemsMd5);
	}

	@Override
	public int hashCode() {
		// Hashes the same MD5 that equals compares, so equal masters share a hash; a null MD5
		// gives 0.
		return itemsMd5 == null ? 0 : itemsMd5.hashCode();
	}
}
