/*
 * Describes one row of a podcast search result, which is either a whole podcast whose episodes can
 * be opened (TYPE_PODCAST_EPISODES) or a single episode. The PodcastListItem methods use that type
 * to choose which stored strings to show. Podcast rows use the line texts and the square-or-plain
 * image, and every other row uses the show name, episode description and cell image. When a row is
 * opened, getActivityClass and setupBundle branch on the same type and isVideo flag to pick the
 * matching screen and its extras. Identity for equals and hashCode comes from the podcast and
 * episode ids.
 */
package com.mirabex.tunekast3.models;

import android.os.Bundle;
import android.text.TextUtils;

import com.mirabex.tunekast3.activities.EpisodeActivity;
import com.mirabex.tunekast3.activities.PodcastActivity;
import com.mirabex.tunekast3.activities.PodcastEpisodeActivity;
import com.mirabex.tunekast3.activities.VideoActivity;
import com.mirabex.tunekast3.parsers.DownloadItemParser;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;

public class PodcastSearchResultItem implements Serializable, JsonStorable, PodcastActivity.PodcastListItem {
	
	/**
	 * Values for type. An item whose type was never set keeps 0. Because the list methods test
	 * only isPodcastEpisodesType, such an item is shown and opened like an episode.
	 */
	public final static int TYPE_PODCAST_EPISODES = 1;
	public final static int TYPE_EPISODE = 2;

	private String podcastId;
	private String podcastEpisodeId;
	private String lineName;
	private String lineDescription;
	private String lineAdditionalDescription;
	
	/**
	 * Two image variants, each with its own md5 field; getAnyImageUrl and getMd5ForAnyImage prefer
	 * the square one.
	 */
	private String imageUrl;
	private String imageUrlMd5;
	private String imageSquareUrl;
	private String imageSquareMd5;
	private String imageWidth;
	private String imageHeight;
	private String imageTagId;

	private String categoryName;

	private String cellImageUrl;
	private String cellImageMd5;
	private String cellText;
	private String cellAtn;	
	private String audioUrl;	
	private String cellDest;
	
	private String podcastHost;
	private String podcastShow;
	private String podcastEpisodeDescription;
	
	private String viewType;
	
	private String jsonData;
	
	/**
	 * setupBundle sends this as the next-screen URL for podcast rows and as the "uri" for video
	 * episodes.
	 */
	private String nxtScrnUrl;

	private boolean isLoadComplete;
	
	/**
	 * Row kind, compared with TYPE_PODCAST_EPISODES and TYPE_EPISODE; an int field, so it starts
	 * at 0.
	 */
	private int type;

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
	
	public String getPodcastId() {
		return podcastId;
	}

	public void setPodcastId(String podcastId) {
		this.podcastId = podcastId;
	}

	public String getPodcastEpisodeId() {
		return podcastEpisodeId;
	}

	public void setPodcastEpisodeId(String podcastEpisodeId) {
		this.podcastEpisodeId = podcastEpisodeId;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getLineDescription() {
		return lineDescription;
	}

	public void setLineDescription(String lineDescription) {
		this.lineDescription = lineDescription;
	}

	public String getLineAdditionalDescription() {
		return lineAdditionalDescription;
	}

	public void setLineAdditionalDescription(String lineAdditionalDescription) {
		this.lineAdditionalDescription = lineAdditionalDescription;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrlMd5() {
		return imageUrlMd5;
	}

	public void setImageUrlMd5(String imageUrlMd5) {
		this.imageUrlMd5 = imageUrlMd5;
	}

	public String getImageSquareUrl() {
		return imageSquareUrl;
	}

	public void setImageSquareUrl(String imageSquareUrl) {
		this.imageSquareUrl = imageSquareUrl;
	}

	public String getImageSquareMd5() {
		return imageSquareMd5;
	}

	public void setImageSquareMd5(String imageSquareMd5) {
		this.imageSquareMd5 = imageSquareMd5;
	}

	public String getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}

	public String getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}

	public String getImageTagId() {
		return imageTagId;
	}

	public void setImageTagId(String imageTagId) {
		this.imageTagId = imageTagId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCellImageUrl() {
		return cellImageUrl;
	}

	public void setCellImageUrl(String cellImageUrl) {
		this.cellImageUrl = cellImageUrl;
	}

	public String getCellImageMd5() {
		return cellImageMd5;
	}

	public void setCellImageMd5(String cellImageMd5) {
		this.cellImageMd5 = cellImageMd5;
	}

	public String getCellText() {
		return cellText;
	}

	public void setCellText(String cellText) {
		this.cellText = cellText;
	}

	public String getCellAtn() {
		return cellAtn;
	}

	public void setCellAtn(String cellAtn) {
		this.cellAtn = cellAtn;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getCellDest() {
		return cellDest;
	}

	public void setCellDest(String cellDest) {
		this.cellDest = cellDest;
	}

	public String getPodcastHost() {
		return podcastHost;
	}

	public void setPodcastHost(String podcastHost) {
		this.podcastHost = podcastHost;
	}

	public String getPodcastShow() {
		return podcastShow;
	}

	public void setPodcastShow(String podcastShow) {
		this.podcastShow = podcastShow;
	}

	public String getPodcastEpisodeDescription() {
		return podcastEpisodeDescription;
	}

	public void setPodcastEpisodeDescription(String podcastEpisodeDescription) {
		this.podcastEpisodeDescription = podcastEpisodeDescription;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public String getNxtScrnUrl() {
		return nxtScrnUrl;
	}

	public void setNxtScrnUrl(String nxtScrnUrl) {
		this.nxtScrnUrl = nxtScrnUrl;
	}
	
	/**
	 * Falls back to imageUrl when the square URL is null or empty. For example, square "" and
	 * plain "a.jpg" gives "a.jpg". The result is still null when both are unset.
	 */
	public String getAnyImageUrl(){
		String url;
		if(TextUtils.isEmpty(imageSquareUrl)){
			url = imageUrl;
		}else{
			url = imageSquareUrl;
		}
		return url;
	}
	
	/**
	 * Chooses by whether imageSquareMd5 is empty, not by which URL getAnyImageUrl picked. The two
	 * results therefore come from the same variant only when the square URL and the square md5 are
	 * both set or both empty.
	 */
	public String getMd5ForAnyImage(){
		String md5;
		if(TextUtils.isEmpty(imageSquareMd5)){
			md5 = imageUrlMd5;
		}else{
			md5 = imageSquareMd5;
		}
		return md5;
	}

	@Override
	public int hashCode() {
		// Hashes podcastId alone. equals also compares podcastEpisodeId, but equal items always
		// share podcastId, so equal items still hash alike.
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
		PodcastSearchResultItem other = (PodcastSearchResultItem) obj;
		// Three cases. With no podcastId, any other item with no podcastId is equal, whatever
		// their episode ids. With a podcastId but no episode id, the other item needs the same
		// podcastId and no episode id. Otherwise both ids must match.
		if (podcastId == null) {
			if (other.podcastId != null)
				return false;
		}else if (podcastEpisodeId == null) {
			if (other.podcastEpisodeId != null || !podcastId.equals(other.podcastId))
				return false;
		}else if (!podcastId.equals(other.podcastId) || !podcastEpisodeId.equals(other.podcastEpisodeId))
			return false;
		return true;
	}

	public int getType() {
		return type;
	}
	
	public boolean isPodcastEpisodesType(){
		return type == TYPE_PODCAST_EPISODES;		
	}
	
	public boolean isEpidodesType(){
		return type == TYPE_EPISODE;		
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "PodcastSearchResultItem{podcastId='" + podcastId
				+ "', podcastEpisodeId='" + podcastEpisodeId + "', lineName='"
				+ lineName + "', lineDescription='" + lineDescription
				+ "', lineAdditionalDescription='" + lineAdditionalDescription
				+ "', imageUrl='" + imageUrl + "', imageUrlMd5='" + imageUrlMd5
				+ "', imageSquareUrl='" + imageSquareUrl + "', imageSquareMd5='"
				+ imageSquareMd5 + "', imageWidth='" + imageWidth
				+ "', imageHeight='" + imageHeight + "', imageTagId='" + imageTagId
				+ "', categoryName='" + categoryName + "', cellImageUrl='"
				+ cellImageUrl + "', cellImageMd5='" + cellImageMd5
				+ "', cellText='" + cellText + "', cellAtn='" + cellAtn
				+ "', audioUrl='" + audioUrl + "', cellDest='" + cellDest
				+ "', podcastHost='" + podcastHost + "', podcastShow='"
				+ podcastShow + "', podcastEpisodeDescription='"
				+ podcastEpisodeDescription + "', viewType='" + viewType
				+ "', jsonData='" + jsonData + "', nxtScrnUrl='" + nxtScrnUrl + "'}";
	}

	@Override
	public String listGetName() {
		String name;
		if(isPodcastEpisodesType()){
			name = getLineName();
		}else{
			name = getPodcastShow();
		}
		return name;
	}

	@Override
	public String listGetDescription() {
		String description;
		if(isPodcastEpisodesType()){
			description = getLineDescription();
		}else{
			description = getPodcastEpisodeDescription();
		}
		return description;
	}

	@Override
	public String listGetImageUrl() {
		String imageUrl;
		if(isPodcastEpisodesType()){
			imageUrl = getAnyImageUrl();
		}else{
			imageUrl = getCellImageUrl();
		}
		return imageUrl;
	}

	@Override
	public String listGetImageMd5() {
		String imageMd5;
		if(isPodcastEpisodesType()){
			imageMd5 = getMd5ForAnyImage();
		}else{
			imageMd5 = getCellImageMd5();
		}
		return imageMd5;
	}

	@Override
	public String listGetImageWidth() {
		String imageWidth;
		if(isPodcastEpisodesType()){
			imageWidth = getImageWidth();
		}else{
			imageWidth = "";
		}
		return imageWidth;
	}

	@Override
	public String listGetImageHeight() {
		String imageHeight;
		if(isPodcastEpisodesType()){
			imageHeight = getImageHeight();
		}else{
			imageHeight = "";
		}
		return imageHeight;
	}

	@Override
	public void setupBundle(ParserFactory parserFactory, Bundle extras, boolean isVideo) {
		if(isPodcastEpisodesType()){
			extras.putString("EXTRA_PODCAST_ADDITONAL_DESCRIPTION", getLineAdditionalDescription());
			extras.putString("EXTRA_PODCAST_DESCRIPTION", getLineDescription());
			extras.putString("SHARED_NEXT_SCREEN_URL", getNxtScrnUrl());
		}else{
			if(isVideo){
				// Video episodes pass only nxtScrnUrl and the completion flag; none of the episode
				// fields below are sent.
				extras.putString("uri", getNxtScrnUrl());
				extras.putBoolean("finish_on_completion", true);
			}else{
				// Audio episodes are wrapped as an Episode inside a DownloadItem and sent as its
				// serialized JSON string. The wrapper uses the podcast image fields rather than
				// the cell image.
				Episode episode = new Episode();
				episode.setAudioUrl(getAudioUrl());
				episode.setDuration("");
				episode.setEpisodeDescription(getPodcastEpisodeDescription());
				episode.setEpisodeTitle(getPodcastShow());
				episode.setId(getPodcastEpisodeId());
				
				DownloadItem downloadItem = new DownloadItem();
				downloadItem.setEpisode(episode);
				downloadItem.setPodcastImgUrl(getAnyImageUrl());
				downloadItem.setPodcastImgMd5(getMd5ForAnyImage());
				downloadItem.setPodcastImgHeight(getImageHeight());
				downloadItem.setPodcastImgWidth(getImageWidth());
				downloadItem.setPodcastName(getPodcastShow());
				// The description falls back from the episode description to lineDescription, then
				// to "", so null is never set here. For example, episode "" and line "News" gives
				// "News".
				String podcastDescription = getPodcastEpisodeDescription();
				if(TextUtils.isEmpty(podcastDescription)){
					podcastDescription = getLineDescription();
					if(TextUtils.isEmpty(podcastDescription)){
						podcastDescription = "";
					}
				}
				downloadItem.setPodcastDescription(podcastDescription);
				downloadItem.setTrackName(getLineAdditionalDescription());
				
				extras.putBoolean("EXTRA_USE_DOWNLOADS", false);
				extras.putBoolean("EXTRA_DISABLE_NEXT_PREV_EPISODE", true);
				
				DownloadItemParser parser = (DownloadItemParser)parserFactory.getParser(DownloadItem.class);
				String jsonStringRepresentation = parser.serialize(downloadItem).toString();
				
				// Stored under the simple class name of DownloadItem, so that name is the key the
				// receiving screen reads.
				extras.putString(DownloadItem.class.getSimpleName(), jsonStringRepresentation);
			}
		}
	}

	@Override
	public Class getActivityClass(boolean isVideo) {
		Class activityClass;
		if(isPodcastEpisodesType()){
			activityClass = PodcastEpisodeActivity.class;
		}else{
			if(isVideo){
				activityClass = VideoActivity.class;
			}else{
				activityClass = EpisodeActivity.class; 
			}
		}
		return activityClass;
	}
}
