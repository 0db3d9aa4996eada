package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What is known of a song: its text lines, its album songs and where to buy or play it.
 */
public class SongInfo implements Serializable, JsonStorable {

	private static final long serialVersionUID = 6088914901995887204L;

	private String albumId;
	private String albumReview;
	private String artistId;
	private String audioUrl;
	private String coverArt;
	/**
	 * Eight independent text lines, each null until set; no line is derived from another.
	 */
	private String line1;
	private String line2;
	private String line3;
	private String line4;
	private String line5;
	private String line6;
	private String line7;
	private String line8;
	private String lyricsUrl;
	/**
	 * The four merchant URLs are set separately from merchantName and merchantSourceId; nothing
	 * links them here.
	 */
	private String mercAlbumUrl;
	private String mercArtistUrl;
	private String mercSongUrl;
	private String mercVideoUrl;
	private String merchantName;
	private String merchantSourceId;
	private String pageName;
	private String songId;
	/**
	 * A string as given; no number or unit is derived from it.
	 */
	private String timeTaken;
	private String url;
	private String videoUrl;
	/**
	 * Starts empty and is never null. getSongs returns this list itself, so adds through it and
	 * through addSong share one order, and duplicates are kept.
	 */
	private List<String> songs = new ArrayList<>();
	private String jsonData;
	/**
	 * false for a new instance until setLoadComplete(true) is called.
	 */
	private boolean isLoadComplete;

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public void setAlbumReview(String albumReview) {
		this.albumReview = albumReview;
	}

	public void setArtistId(String artistId) {
		this.artistId = artistId;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public void setCoverArt(String coverArt) {
		this.coverArt = coverArt;
	}

	public void setLine1(String line1) {
		this.line1 = line1;
	}

	public void setLine2(String line2) {
		this.line2 = line2;
	}

	public void setLine3(String line3) {
		this.line3 = line3;
	}

	public void setLine4(String line4) {
		this.line4 = line4;
	}

	public void setLine5(String line5) {
		this.line5 = line5;
	}

	public void setLine6(String line6) {
		this.line6 = line6;
	}

	public void setLine7(String line7) {
		this.line7 = line7;
	}

	public void setLine8(String line8) {
		this.line8 = line8;
	}

	public void setLyricsUrl(String lyricsUrl) {
		this.lyricsUrl = lyricsUrl;
	}

	public void setMercAlbumUrl(String mercAlbumUrl) {
		this.mercAlbumUrl = mercAlbumUrl;
	}

	public void setMercArtistUrl(String mercArtistUrl) {
		this.mercArtistUrl = mercArtistUrl;
	}

	public void setMercSongUrl(String mercSongUrl) {
		this.mercSongUrl = mercSongUrl;
	}

	public void setMercVideoUrl(String mercVideoUrl) {
		this.mercVideoUrl = mercVideoUrl;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setMerchantSourceId(String merchantSourceId) {
		this.merchantSourceId = merchantSourceId;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public void setTimeTaken(String timeTaken) {
		this.timeTaken = timeTaken;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getLine1() {
		return line1;
	}

	public String getLine2() {
		return line2;
	}

	public String getLine3() {
		return line3;
	}

	public String getCoverArt() {
		return coverArt;
	}

	public String getAlbumReview() {
		return albumReview;
	}

	public String getLyricsUrl() {
		return lyricsUrl;
	}

	public List<String> getSongs() {
		return songs;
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

	/**
	 * Appends without any check, so a null or repeated song is stored as it is.
	 */
	public void addSong(String song) {
		songs.add(song);
	}
}
