/*
 * Keeps an ordered list of ad cells, the raw JSON they came from and a load-complete flag, which
 * the JsonStorable accessors expose. Items are appended in order and fetched by position.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad cells an ad block polls for; the block reads them by the index its layout gives.
 */
public class AdCellMaster implements Serializable, JsonStorable {

	private static final long serialVersionUID = 8663343805554796265L;

	private List<AdCellItem> items = new ArrayList<>();
	private String jsonData;
	private boolean isLoadComplete;

	/**
	 * Returns the live list, so changes made through it change this master.
	 */
	public List<AdCellItem> getItems() {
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

	/**
	 * An index outside the list gives null.
	 */
	public AdCellItem getItem(int index) {
		// The bounds check makes getItem(-1), or getItem(3) on a three-item list, return null
		// rather than throw.
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	public void addItem(AdCellItem item) {
		items.add(item);
	}
}
