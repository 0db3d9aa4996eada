/*
 * Holds the breaking news items in the order they are added, together with a check interval, the
 * raw JSON and a load flag exposed through JsonStorable.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The breaking news a station sends, with the interval in seconds at which it is checked again.
 */
public class BreakingNews implements Serializable, JsonStorable {

	private static final long serialVersionUID = 2555050279830704097L;

	/**
	 * The number of seconds between checks; it is 0 until setInterval runs.
	 */
	private int interval;
	private List<BreakingNewsItem> items = new ArrayList<>();
	private String jsonData;
	private boolean isLoadComplete;

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * Returns the live list, the same one that addItem appends to, so callers see every item added
	 * later.
	 */
	public List<BreakingNewsItem> getItems() {
		return items;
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

	public void addItem(BreakingNewsItem item) {
		items.add(item);
	}
}
