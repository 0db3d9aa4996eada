/*
 * Describes one station of a group: its numeric id, display and plain names, two genre names,
 * city, state, icon with its MD5, two text lines and a next-screen URL, plus raw JSON and a load
 * flag. MultistationMaster finds stations by getStationId and groups them with getGenreName and
 * getCity. getAddress joins city and state for display.
 */
package com.mirabex.tunekast3.models;

import android.text.TextUtils;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;

/**
 * One station of a station group, as the station lists show it.
 */
public class MultistationItem implements Serializable, JsonStorable {

	private static final long serialVersionUID = 1493765029167460571L;

	/**
	 * An int id that MultistationMaster.getStationByStationId matches with ==; it is 0 until set,
	 * so an unset station would match a lookup for id 0.
	 */
	private int stationId;
	private String displayStationName;
	private String stationName;
	private String genreName;
	private String genreNameSpa;
	private String city;
	private String state;
	private String icon;
	/**
	 * Carried beside the icon URL as text; nothing here computes or checks it.
	 */
	private String iconMd5;
	private String text1;
	private String text2;
	private String nxtSrnUrl;
	private String jsonData;
	private boolean isLoadComplete;

	public int getStationId() {
		return stationId;
	}

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}

	public String getDisplayStationName() {
		return displayStationName;
	}

	public void setDisplayStationName(String displayStationName) {
		this.displayStationName = displayStationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getGenreName() {
		return genreName;
	}

	public void setGenreName(String genreName) {
		this.genreName = genreName;
	}

	public void setGenreNameSpa(String genreNameSpa) {
		this.genreNameSpa = genreNameSpa;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconMd5() {
		return iconMd5;
	}

	public void setIconMd5(String iconMd5) {
		this.iconMd5 = iconMd5;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}

	public String getNxtSrnUrl() {
		return nxtSrnUrl;
	}

	public void setNxtSrnUrl(String nxtSrnUrl) {
		this.nxtSrnUrl = nxtSrnUrl;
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
	 * City and state, for example "Austin, TX"; either part alone when the other is empty.
	 */
	public String getAddress() {
		// With an empty city, state comes back as it is. City null and state "TX" give "TX", and
		// both null give null rather than an empty string.
		if (TextUtils.isEmpty(city)) {
			return state;
		}
		// City "Reno" with state null gives just "Reno". The comma and space are added only when
		// both parts are non-empty.
		return TextUtils.isEmpty(state) ? city : city + ", " + state;
	}
}
