/*
 * Holds one page of a podcast listing: a list of PodcastItem entries, paging data (the next list
 * URL and an end-of-list flag), a page name, raw JSON text and two groups of ad settings kept as
 * strings. PodcastActivity reads it through the PodcastListItemProvider methods, which hand out
 * the item list, the end-of-list state, the next URL and an AdRequestProperties built from the
 * list ad fields. listCopy merges a newly loaded provider into this one. Another Podcast appends
 * its items and overwrites paging and most list ad fields. Any other provider clears the items and
 * passes on only its ad settings.
 */
package com.mirabex.tunekast3.models;

import android.text.TextUtils;

import com.mirabex.tunekast3.activities.PodcastActivity;
import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Podcast implements Serializable, JsonStorable, PodcastActivity.PodcastListItemProvider {

    private static final long serialVersionUID = 5504053100898586133L;

    /**
     * Bundle key under which PodcastItem.setupBundle stores the video flag, so readers of that
     * Bundle must use this same constant.
     */
    public static final String IS_VIDEO = "isVideo";

    /**
     * Raw end-of-list marker; isEol treats only the exact text "1" as the end.
     */
    private String eol;

    private String adListSiteId;
    private String adListPartnerId;
    private String adListParameters;
    private String adListWidth;
    private String adListHeight;
    private String adListPollTime;

    private String adInterstitialImageSiteId;
    private String adInterstitialImagePartnerId;
    private String adInterstitialImageParameters;
    private String adInterstitialImageWidth;
    private String adInterstitialImageHeight;

    private String nextListUrl;
    private String pageName;
    private String jsonData;
    private boolean isLoadComplete;
    /**
     * Created with the object and only filled, cleared or appended to here, never replaced.
     */
    private List<PodcastItem> podcastItems = new ArrayList<>();

    public boolean getLoadComplete() {
        return isLoadComplete;
    }

    public void setLoadComplete(boolean isLoadComplete) {
        this.isLoadComplete = isLoadComplete;
    }

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	public String getEol() {
		return eol;
	}

    /**
     * Gives true only for exactly "1": null, "", "0" and " 1" all give false.
     */
    public boolean isEol() {
		return !TextUtils.isEmpty(eol) && "1".equals(eol);
	}

	public void setEol(String eol) {
		this.eol = eol;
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

	/**
	 * Returns the live list rather than a copy, so callers that add or remove entries change this
	 * page directly.
	 */
	public List<PodcastItem> getPodcastItems() {
		return podcastItems;
	}

    public int getSize() {
        // Falls back to 0 when the list reference is null.
        return podcastItems != null ? podcastItems.size() : 0;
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

    public void addPodcastItem(PodcastItem podcastItem) {
        if(podcastItems != null) {
            podcastItems.add(podcastItem);
        }
    }

    /**
     * Returns null instead of throwing for out-of-range positions; with 3 items, positions -1 and
     * 3 both give null and 0 to 2 give entries.
     */
    public PodcastItem getPodcastItem(int position) {
        PodcastItem podcastItem = null;
        if(podcastItems != null && position >= 0 && position < podcastItems.size()) {
            podcastItem = podcastItems.get(position);
        }
        return podcastItem;
    }

    public void clearPodcasts() {
        if(podcastItems != null) {
            podcastItems.clear();
        }
    }

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Podcast [ ");
		builder.append("adListSiteId=").append(adListSiteId);
		builder.append(", adListPartnerId=").append(adListPartnerId);
		builder.append(", adListParameters=").append(adListParameters);
		builder.append(", adListWidth=").append(adListWidth);
		builder.append(", adListHeight=").append(adListHeight);
		builder.append(", adListPollTime=").append(adListPollTime);
		builder.append(", adInterstitialImageSiteId=").append(adInterstitialImageSiteId);
		builder.append(", adInterstitialImagePartnerId=").append(adInterstitialImagePartnerId);
		builder.append(", adInterstitialImageParameters=").append(adInterstitialImageParameters);
		builder.append(", adInterstitialImageWidth=").append(adInterstitialImageWidth);
		builder.append(", adInterstitialImageHeight=").append(adInterstitialImageHeight);
		// Prints only the number of items, not the items themselves.
		builder.append(", podcastItems=").append((podcastItems.size()));
		builder.append("]");
		return builder.toString();
	}

    @Override
    public List<? extends PodcastActivity.PodcastListItem> listGetItems() {
        return podcastItems;
    }

    @Override
    public boolean listIsEol() {
        return isEol();
    }

    @Override
    public String listGetNextListUrl() {
        return getNextListUrl();
    }

    @Override
    public AdRequestProperties listGetAdProperties() {
        // Builds a fresh object on every call from the list ad fields only; the interstitial
        // fields are not used here, and width, height and poll time are passed as text to the
        // string-taking setters.
        AdRequestProperties adRequestProperties = new AdRequestProperties();
        adRequestProperties.setPartnerId(getAdListPartnerId());
        adRequestProperties.setSiteId(getAdListSiteId());
        adRequestProperties.setAdParameters(getAdListParameters());
        adRequestProperties.setHeightFromString(getAdListHeight());
        adRequestProperties.setWidthFromString(getAdListWidth());
        adRequestProperties.setPollTimeFromString(getAdListPollTime());
        return adRequestProperties;
    }

    @Override
    public void listCopy(PodcastActivity.PodcastListItemProvider provider) {

        // A Podcast source is merged in full, while any other provider only passes on its ad
        // settings.
        if (provider instanceof Podcast) {
            Podcast podcast = (Podcast) provider;

            // Appends rather than replaces, so loading pages grows the list: 20 existing items
            // plus a 20-item page give 40, and duplicates are kept.
            this.podcastItems.addAll(podcast.getPodcastItems());

            this.setNextListUrl(podcast.getNextListUrl());
            // Paging state comes from the newest page, so the next load follows its URL and its
            // end-of-list flag.
            this.setEol(podcast.getEol());

            // Width and height are copied in neither branch and keep their earlier values.
            this.setAdListPartnerId(podcast.getAdListPartnerId());
            this.setAdListParameters(podcast.getAdListParameters());
            this.setAdListSiteId(podcast.getAdListSiteId());
            this.setAdListPollTime(podcast.getAdListPollTime());

        } else {

            // Drops all current items without copying the other provider's items; nextListUrl and
            // eol keep their earlier values.
            this.podcastItems.clear();

            AdRequestProperties adRequestProperties = provider.listGetAdProperties();

            this.setAdListPartnerId(adRequestProperties.getPartnerId());
            this.setAdListParameters(adRequestProperties.getAdParameters());
            this.setAdListSiteId(adRequestProperties.getSiteId());
            // The numeric poll time is stored back as decimal text, e.g. 30 becomes "30", to fit
            // the string field.
            this.setAdListPollTime(Long.toString(adRequestProperties.getPollTime()));

        }
    }

    @Override
    public String listPageName() {
        return getPageName();
    }

}
