/*
 * Describes one podcast entry in a listing: identity, name, two descriptions, a regular and a
 * square image each with an MD5 string, image dimensions, category data and a next-screen URL.
 * Through PodcastListItem it supplies a row's name, description and image to PodcastActivity. It
 * also fills an Android Bundle and names PodcastEpisodeActivity as the activity class to use. The
 * square image wins over the regular one whenever its URL is non-empty. Equality and hashing
 * depend on podcastId only.
 */
package com.mirabex.tunekast3.models;

import android.os.Bundle;
import android.text.TextUtils;

import com.mirabex.tunekast3.activities.PodcastActivity;
import com.mirabex.tunekast3.activities.PodcastEpisodeActivity;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;

public class PodcastItem implements Serializable, JsonStorable, PodcastActivity.PodcastListItem {

    private static final long serialVersionUID = 1396423422925049854L;

    private String podcastId;
    private String podcastName;
    private String podcastDescription;
    private String podcastAdditionalDescription;
    private String imgUrl;
    private String imgSquareUrl;
    private String imgUrlMd5;
    private String imgSquareMd5;
    private String imgWidth;
    private String imgHeight;
    private String tagId;
    private String categoryName;
    /**
     * Passed on through setupBundle under the key SHARED_NEXT_SCREEN_URL.
     */
    private String nxtScrnUrl;
    private String jsonData;
    private boolean isLoadComplete;
    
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

	public String getPodcastId() {
		return podcastId;
	}

	public void setPodcastId(String podcastId) {
		this.podcastId = podcastId;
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

    public String getPodcastAdditionalDescription() {
        return podcastAdditionalDescription;
    }

    public void setPodcastAdditionalDescription(String podcastAdditionalDescription) {
        this.podcastAdditionalDescription = podcastAdditionalDescription;
    }

	public String getImgUrl() {
		return imgUrl;
	}

    public String getAnyImageUrl() {
        // Prefers the square image: a square URL of null or "" falls back to imgUrl, and any other
        // value is returned as is.
        return TextUtils.isEmpty(imgSquareUrl) ? imgUrl : imgSquareUrl;
    }

    public String getMd5ForAnyImage() {
        // Uses the same test on imgSquareUrl, not on imgSquareMd5, so the MD5 always belongs to
        // the image chosen by getAnyImageUrl. A set square URL with a null square MD5 therefore
        // returns null.
        return TextUtils.isEmpty(imgSquareUrl) ? imgUrlMd5 : imgSquareMd5;
    }

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

    public String getImgSquareUrl() {
        return imgSquareUrl;
    }

    public void setImgSquareUrl(String imgSquareUrl) {
        this.imgSquareUrl = imgSquareUrl;
    }

	public String getImgUrlMd5() {
		return imgUrlMd5;
	}

	public void setImgUrlMd5(String imgUrlMd5) {
		this.imgUrlMd5 = imgUrlMd5;
	}

    public String getImgSquareMd5() {
        return imgSquareMd5;
    }

    public void setImgSquareMd5(String imgSquareMd5) {
        this.imgSquareMd5 = imgSquareMd5;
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

	public String getNxtScrnUrl() {
		return nxtScrnUrl;
	}

	public void setNxtScrnUrl(String nxtScrnUrl) {
		this.nxtScrnUrl = nxtScrnUrl;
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
		if (getClass() != obj.getClass())
			return false;
		PodcastItem other = (PodcastItem) obj;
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
		builder.append("PodcastItem [podcastId=").append(podcastId);
		builder.append(", podcastName=").append(podcastName);
		builder.append(", podcastDescription=").append(podcastDescription);
		builder.append(", podcastAdditionalDescription=").append(podcastAdditionalDescription);
		builder.append(", imgUrl=").append(imgUrl);
		builder.append(", imgSquareUrl=").append(imgSquareUrl);
		builder.append(", imgUrlMd5=").append(imgUrlMd5);
		builder.append(", tagId=").append(tagId);
		builder.append(", categoryName=").append(categoryName);
		builder.append(", nxtScrnUrl=").append(nxtScrnUrl);
		builder.append("]");
		return builder.toString();
	}

    @Override
    public String listGetName() {
        return getPodcastName();
    }

    @Override
    public String listGetDescription() {
        return getPodcastDescription();
    }

    @Override
    public String listGetImageUrl() {
        return getAnyImageUrl();
    }

    @Override
    public String listGetImageMd5() {
        return getMd5ForAnyImage();
    }

    @Override
    public String listGetImageWidth() {
        return getImgWidth();
    }

    @Override
    public String listGetImageHeight() {
        return getImgHeight();
    }

    @Override
    public void setupBundle(ParserFactory parserFactory, Bundle bundle, boolean isVideo) {
        bundle.putBoolean(Podcast.IS_VIDEO, isVideo);
        bundle.putString("EXTRA_PODCAST_ADDITONAL_DESCRIPTION", getPodcastAdditionalDescription());
        bundle.putString("EXTRA_PODCAST_DESCRIPTION", getPodcastDescription());
        bundle.putString("SHARED_NEXT_SCREEN_URL", getNxtScrnUrl());
    }

    @Override
    public Class getActivityClass(boolean isVideo) {
        return PodcastEpisodeActivity.class;
    }
}
