/*
 * Keeps the saved play positions in a list. Items are appended, and the whole list can be
 * re-sorted by saved time when asked.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The episodes played before, the most recently saved first once sorted.
 */
public class EpisodeHistoryMaster implements Serializable {

	private static final long serialVersionUID = 1645000665474250316L;

	private List<EpisodeHistoryItem> items = new ArrayList<>();

	public List<EpisodeHistoryItem> getItems() {
		return items;
	}

	public void addItem(EpisodeHistoryItem item, boolean sort) {
		items.add(item);
		// Passing false leaves the list in insertion order until sortByTime is called; addItem
		// never checks for an earlier entry with the same episode id.
		if (sort) {
			sortByTime();
		}
	}

	public void sortByTime() {
		Collections.sort(items, new Comparator<EpisodeHistoryItem>() {
			@Override
			public int compare(EpisodeHistoryItem first, EpisodeHistoryItem second) {
				// The arguments are swapped to put the newest first: saved times 100 and 200 sort
				// as 200, then 100.
				return Long.compare(second.getSavedTime(), first.getSavedTime());
			}
		});
	}
}
