/*
 * Holds one page of episodes for a single podcast: the podcast's identity, name, description and
 * image, paging data, list and interstitial ad settings, a pre-roll audio URL with its MD5 string,
 * a video flag and a list of Episode entries. getJsonData writes several of these fields back into
 * the stored JSON text, so the returned form carries their current values. Equality and hashing
 * use podcastId alone, so two pages of the same podcast compare equal whatever episodes they hold.
 */
package com.mirabex.tunekast3.models;

import android.text.TextUtils;

import com.mirabex.tunekast3.utils.JsonStorable;
import com.axhive.logging.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastEpisode implements Serializable, JsonStorable {

    private static final long serialVersionUID = 3086225929412754568L;

    private String podcastId;
    private String vpodcastId;
	/**
	 * Raw end-of-list marker; isEol treats only the exact text "1" as the end.
	 */
	private String eol;
	private String adListPollTime;
	
    private String podcastName;
    private String podcastDescription;
    private String name;
    private String imgUrl;
    private String imgUrlMd5;
    private String imgWidth;
    private String imgHeight;

    private String tagId;
    private String categoryName;
    private String nextListUrl;

    private String adListSiteId;
    private String adListPartnerId;
    private String adListParameters;
    private String adListWidth;
    private String adListHeight;
    private String adInterstitialImageSiteId;
    private String adInterstitialImagePartnerId;
    private String adInterstitialImageParameters;
    private String adInterstitialImageWidth;
    private String adInterstitialImageHeight;

    private String preRollAudioUrl;
    private String preRollAudioMd5;

	private String pageName;
	private String jsonData;
	private boolean isLoadComplete;
	
	/**
	 * Starts as false and is written into the JSON output under "internal_video".
	 */
	private boolean isVideo = false;

    public boolean getLoadComplete() {
        return isLoadComplete;
    }

    public void setLoadComplete(boolean isLoadComplete) {
        this.isLoadComplete = isLoadComplete;
    }

	/**
	 * Created with the object and only filled or cleared here, never replaced.
	 */
	private List<Episode> episodes = new ArrayList<>();

    /**
     * Parses the stored JSON text, then adds or overwrites the keys line1, img_url, img_md5,
     * internal_name and internal_video with the current field values. The result is a newly built
     * string. The jsonData field itself is left unchanged, so every call starts again from the
     * originally stored text.
     */
    public String getJsonData() {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonData);
            json.put("line1", podcastName);
            json.put("img_url", imgUrl);
            json.put("img_md5", imgUrlMd5);
            json.put("internal_name", name);
            json.put("internal_video", isVideo);
        } catch (JSONException e) {
            // A failure is logged instead of thrown, so callers still get a usable string.
            LogFactory.get().e(Playlist.class, "fail to get json", e);
        }
        // json stays null only when parsing fails, and then the stored text is returned unmodified
        // without the added keys.
        return json != null ? json.toString() : jsonData;
    }

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

    public String getPodcastId() {
		return podcastId;
	}

	public void setPodcastId(String podcastId) {
		this.podcastId = podcastId;
	}

    public String getVpodcastId() {
        return vpodcastId;
    }

    public void setVpodcastId(String vpodcastId) {
        this.vpodcastId = vpodcastId;
    }

    public String getEol() {
		return eol;
	}

    public boolean isEol() {
        // Gives true only for exactly "1": null, "", "0" and " 1" all give false.
        return !TextUtils.isEmpty(eol) && "1".equals(eol);
    }

	public void setEol(String eol) {
		this.eol = eol;
	}

	public String getAdListPollTime() {
		return adListPollTime;
	}

	public void setAdListPollTime(String adListPollTime) {
		this.adListPollTime = adListPollTime;
	}

	public String getPodcastName() {
		return podcastName;
	}

	public void setPodcastName(String podcastName) {
		this.podcastName = podcastName;
	}

	public String getPodcastDescription() {
		return podcastDescription;
	}

	public void setPodcastDescription(String podcastDescription) {
		this.podcastDescription = podcastDescription;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgUrlMd5() {
		return imgUrlMd5;
	}

	public void setImgUrlMd5(String imgUrlMd5) {
		this.imgUrlMd5 = imgUrlMd5;
	}

	public String getImgWidth() {
		return imgWidth;
	}

	public void setImgWidth(String imgWidth) {
		this.imgWidth = imgWidth;
	}

	public String getImgHeight() {
		return imgHeight;
	}

	public void setImgHeight(String imgHeight) {
		this.imgHeight = imgHeight;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getNextListUrl() {
		return nextListUrl;
	}

	public void setNextListUrl(String nextListUrl) {
		this.nextListUrl = nextListUrl;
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

	public String getPreRollAudioUrl() {
		return preRollAudioUrl;
	}

	public void setPreRollAudioUrl(String preRollAudioUrl) {
		this.preRollAudioUrl = preRollAudioUrl;
	}

	public String getPreRollAudioMd5() {
		return preRollAudioMd5;
	}

	public void setPreRollAudioMd5(String preRollAudioMd5) {
		this.preRollAudioMd5 = preRollAudioMd5;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public boolean isVideo() {
		return isVideo;
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	/**
	 * Returns the live list rather than a copy, so callers that change it change this page
	 * directly.
	 */
	public List<Episode> getEpisodes() {
		return episodes;
	}

    public int getSize() {
        // Falls back to 0 when the list reference is null.
        return episodes != null ? episodes.size() : 0;
    }

    public void addEpisode(Episode episode) {
        if(episodes != null) {
            episodes.add(episode);
        }
    }

    /**
     * Returns null instead of throwing for out-of-range positions; with 5 episodes, positions -1
     * and 5 both give null.
     */
    public Episode getEpisode(int position) {
        Episode episode = null;
        if(episodes != null && position >= 0 && position < episodes.size()) {
            episode = episodes.get(position);
        }
        return episode;
    }

    public void clearPodcastEpisodes() {
        if(episodes != null) {
            episodes.clear();
        }
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((podcastId == null) ? 0 : podcastId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class check rather than instanceof, so a subclass instance never equals a plain
		// PodcastEpisode.
		if (getClass() != obj.getClass())
			return false;
		PodcastEpisode other = (PodcastEpisode) obj;
		if (podcastId == null) {
			if (other.podcastId != null)
				return false;
		} else if (!podcastId.equals(other.podcastId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PodcastEpisode [");
		builder.append("podcastId=").append(podcastId);
		builder.append(", line1=").append(podcastName);
		builder.append(", line2=").append(podcastDescription);
		builder.append(", imgUrl=").append(imgUrl);
		builder.append(", imgUrlMd5=").append(imgUrlMd5);
		builder.append(", imgWidth=").append(imgWidth);
		builder.append(", imgHeight=").append(imgHeight);
		builder.append(", tagId=").append(tagId);
		builder.append(", categoryName=").append(categoryName);
		builder.append(", nxtScrnUrl=").append(nextListUrl);
		builder.append(", adListSiteId=").append(adListSiteId);
		builder.append(", adListPartnerId=").append(adListPartnerId);
		builder.append(", adListParameters=").append(adListParameters);
		builder.append(", adListWidth=").append(adListWidth);
		builder.append(", adListHeight=").append(adListHeight);
		builder.append(", adInterstitialImageSiteId=").append(adInterstitialImageSiteId);
		builder.append(", adInterstitialImagePartnerId=").append(adInterstitialImagePartnerId);
		builder.append(", adInterstitialImageParameters=").append(adInterstitialImageParameters);
		builder.append(", adInterstitialImageWidth=").append(adInterstitialImageWidth);
		builder.append(", adInterstitialImageHeight=").append(adInterstitialImageHeight);
		builder.append(", preRollAudioUrl=").append(preRollAudioUrl);
		builder.append(", preRollAudioMd5=").append(preRollAudioMd5);
		builder.append(", episodes=").append(episodes.size());
		builder.append("]");
		return builder.toString();
	}

}
