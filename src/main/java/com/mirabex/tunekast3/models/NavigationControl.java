/*
 * Holds the station menu as two lists: every item, and the items without ads. The lists have no
 * adders and are filled through the live lists the getters return, and nothing here keeps the two
 * in step. The class also keeps the polling URL and time, a display time, and four background
 * image URLs, each paired with an MD5, plus the raw JSON and a load flag.
 */
package com.mirabex.tunekast3.models;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The station's menu: every menu item, ads included, and the same list without the ads, with
 * the menu's backgrounds and how often it is polled.
 */
public class NavigationControl implements Serializable, JsonStorable {

	private static final long serialVersionUID = 8953344284537220098L;

	/**
	 * A count that is set on its own; nothing ties it to getSize or getSizeWithoutAd.
	 */
	private int elementCount;
	private ArrayList<MenuItem> menuItems = new ArrayList<>();
	private ArrayList<MenuItem> menuItemsWithoutAd = new ArrayList<>();
	private int pollingTime;
	private String pollingUrl;
	private int displayTime;
	private String backgroundUrl;
	private String backgroundMd5;
	private String semiBackgroundUrl;
	private String semiBackgroundMd5;
	private String closeBackgroundUrl;
	private String closeBackgroundMd5;
	private String controlBackgroundUrl;
	private String controlBackgroundMd5;
	private String jsonData;
	private boolean isLoadComplete;

	public int getElementCount() {
		return elementCount;
	}

	public void setElementCount(int elementCount) {
		this.elementCount = elementCount;
	}

	public ArrayList<MenuItem> getMenuItems() {
		return menuItems;
	}

	public ArrayList<MenuItem> getMenuItemsWithoutAd() {
		return menuItemsWithoutAd;
	}

	public int getPollingTime() {
		return pollingTime;
	}

	public void setPollingTime(int pollingTime) {
		this.pollingTime = pollingTime;
	}

	public String getPollingUrl() {
		return pollingUrl;
	}

	public void setPollingUrl(String pollingUrl) {
		this.pollingUrl = pollingUrl;
	}

	public void setDisplayTime(int displayTime) {
		this.displayTime = displayTime;
	}

	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}

	public void setBackgroundMd5(String backgroundMd5) {
		this.backgroundMd5 = backgroundMd5;
	}

	public void setSemiBackgroundUrl(String semiBackgroundUrl) {
		this.semiBackgroundUrl = semiBackgroundUrl;
	}

	public void setSemiBackgroundMd5(String semiBackgroundMd5) {
		this.semiBackgroundMd5 = semiBackgroundMd5;
	}

	public void setCloseBackgroundUrl(String closeBackgroundUrl) {
		this.closeBackgroundUrl = closeBackgroundUrl;
	}

	public void setCloseBackgroundMd5(String closeBackgroundMd5) {
		this.closeBackgroundMd5 = closeBackgroundMd5;
	}

	public void setControlBackgroundUrl(String controlBackgroundUrl) {
		this.controlBackgroundUrl = controlBackgroundUrl;
	}

	public void setControlBackgroundMd5(String controlBackgroundMd5) {
		this.controlBackgroundMd5 = controlBackgroundMd5;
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
	 * Counts every item, ads included; a position in one list does not line up with the same
	 * position in the ad-free list.
	 */
	public int getSize() {
		return menuItems.size();
	}

	public int getSizeWithoutAd() {
		return menuItemsWithoutAd.size();
	}

	/**
	 * The first menu item of that name, or null.
	 */
	public MenuItem findByName(String name) {
		for (MenuItem item : menuItems) {
			// Calling name.equals makes a null name throw NullPointerException, while items whose
			// name is null are simply skipped. With two items named "Home", the earlier one in
			// menuItems is returned, and the ad-free list is not searched.
			if (name.equals(item.getName())) {
				return item;
			}
		}
		return null;
	}
}
