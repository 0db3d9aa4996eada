/*
 * Holds a feed's title, its items in feed order and a refresh flag. The item list starts empty and
 * getItems returns it live, so whoever fills it appends directly.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.polling.MetadataDrivenModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The items of an RSS feed, in the order of the feed.
 */
public class RssChannel implements Serializable, MetadataDrivenModel {

	private static final long serialVersionUID = 8703831908588707727L;

	private String title;
	private List<RssItem> items = new ArrayList<>();
	private boolean needRefresh;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<RssItem> getItems() {
		return items;
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	/**
	 * An index outside the list gives null.
	 */
	public RssItem getItem(int index) {
		// Example: with 3 items, index 2 gives the last item, while 3 or -1 give null rather than
		// an exception.
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}
}
