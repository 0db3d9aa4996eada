/*
 * Holds a station group's stations in server order, together with list data: the last played
 * station id, update time, list MD5, page name, tab names and cache polling values. Every lookup
 * and grouping walks the stations list from the start. getGenres and getCites build lists without
 * duplicates, while getStationsByGenre and getStationsByCity return new lists of the matching
 * stations.
 */
package com.mirabex.tunekast3.models;

import android.text.TextUtils;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The stations of a station group, with the tabs the full menu shows and the station played
 * last. Genres and cities are listed in the order their first station comes.
 */
public class MultistationMaster implements Serializable, JsonStorable {

	private static final long serialVersionUID = 1049650697841955217L;

	private List<MultistationItem> stations = new ArrayList<>();
	private int lastPlayedStationId;
	private long lastUpdateTime;
	private String listMd5;
	private String pageName;
	/**
	 * The array is kept as given, not copied, and is null until setTabs runs.
	 */
	private String[] tabs;
	private String cachePollUrl;
	private int cachePriod;
	private long timeTaken;
	private String jsonData;
	private boolean isLoadComplete;

	public List<MultistationItem> getStations() {
		return stations;
	}

	public int getLastPlayedStationId() {
		return lastPlayedStationId;
	}

	public void setLastPlayedStationId(int lastPlayedStationId) {
		this.lastPlayedStationId = lastPlayedStationId;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getListMd5() {
		return listMd5;
	}

	public void setListMd5(String listMd5) {
		this.listMd5 = listMd5;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String[] getTabs() {
		return tabs;
	}

	public void setTabs(String[] tabs) {
		this.tabs = tabs;
	}

	public void setCachePollUrl(String cachePollUrl) {
		this.cachePollUrl = cachePollUrl;
	}

	public void setCachePriod(int cachePriod) {
		this.cachePriod = cachePriod;
	}

	public void setTimeTaken(long timeTaken) {
		this.timeTaken = timeTaken;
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

	public void addStation(MultistationItem item) {
		stations.add(item);
	}

	public void setStations(ArrayList<MultistationItem> items) {
		// Keeps the caller's list itself, not a copy, in place of the list that addStation
		// appended to, so later changes the caller makes to that list show up here.
		stations = items;
	}

	/**
	 * An index outside the list gives null.
	 */
	public MultistationItem getMultistationItem(int index) {
		// An empty list or a negative index gives null instead of throwing.
		return index >= 0 && index < stations.size() ? stations.get(index) : null;
	}

	/**
	 * Null when no station has that id.
	 */
	public MultistationItem getStationByStationId(int stationId) {
		// If two stations share an id, the first one in list order wins. The search scans the
		// whole list on every call.
		for (MultistationItem item : stations) {
			if (item.getStationId() == stationId) {
				return item;
			}
		}
		return null;
	}

	public List<String> getGenres() {
		List<String> genres = new ArrayList<String>();
		for (MultistationItem item : stations) {
			// contains uses equals, so a null genre is kept once as an entry of its own. Genres
			// Rock, Pop, Rock give [Rock, Pop]. Each contains call is itself a scan, so the work
			// grows with the square of the station count.
			if (!genres.contains(item.getGenreName())) {
				genres.add(item.getGenreName());
			}
		}
		return genres;
	}

	/**
	 * Works like getGenres on city, keeping a null city once as its own entry.
	 */
	public List<String> getCites() {
		List<String> cities = new ArrayList<String>();
		for (MultistationItem item : stations) {
			if (!cities.contains(item.getCity())) {
				cities.add(item.getCity());
			}
		}
		return cities;
	}

	public ArrayList<MultistationItem> getStationsByGenre(String genre) {
		ArrayList<MultistationItem> result = new ArrayList<MultistationItem>();
		for (MultistationItem item : stations) {
			// TextUtils.equals treats two nulls as equal, so passing null returns the stations
			// whose genre is null; matching is case-sensitive.
			if (TextUtils.equals(genre, item.getGenreName())) {
				result.add(item);
			}
		}
		return result;
	}

	public ArrayList<MultistationItem> getStationsByCity(String city) {
		ArrayList<MultistationItem> result = new ArrayList<MultistationItem>();
		for (MultistationItem item : stations) {
			// Matches the same way as the genre filter, null included.
			if (TextUtils.equals(city, item.getCity())) {
				result.add(item);
			}
		}
		return result;
	}
}
