/*
 * A plain serializable record that ties an episode id to the position to resume at and the time
 * that position was saved. EpisodeHistoryMaster uses savedTime to order its entries.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * Where an episode was left: its play position and when that was saved.
 */
public class EpisodeHistoryItem implements Serializable {

	private static final long serialVersionUID = 8556020910660328218L;

	private String episodeId;
	private int playPosition;
	/**
	 * Compared in descending order when the history is sorted, so larger values come first.
	 */
	private long savedTime;

	public String getEpisodeId() {
		return episodeId;
	}

	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}

	public int getPlayPosition() {
		return playPosition;
	}

	public void setPlayPosition(int playPosition) {
		this.playPosition = playPosition;
	}

	public long getSavedTime() {
		return savedTime;
	}

	public void setSavedTime(long savedTime) {
		this.savedTime = savedTime;
	}
}
