package com.mirabex.tunekast3.models;

import android.text.TextUtils;

import com.mirabex.tunekast3.parsers.DownloadItemParser;
import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ordered list of download items, expected to hold at most one item per id.
 */
public class DownloadMaster implements Serializable, JsonStorable {
	private static final long serialVersionUID = -8553763221140459063L;
	
	private ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
	private String jsonData;

	/**
	 * Constructor of DownloadMaster object
	 */
	public DownloadMaster() {
	}


	/**
	 * The copy constructor
	 * @param dm
	 */
	public DownloadMaster(DownloadMaster dm) {		

		// A null source leaves an empty list and a null jsonData.
		if (dm != null) {
			// if this object has a list then create new list
			items = new ArrayList<DownloadItem>(dm.size());
			// and clone each of DownloadItem object from source  
			for (DownloadItem item : dm.items) {
				// Each item is copied so the lists can be changed independently, although the
				// Episode objects stay shared.
				items.add(new DownloadItem(item));
			}
			jsonData = dm.jsonData;
		}
	}

	@Override
	public String getJsonData() {
		// Rebuilds the JSON on every call and caches it, overwriting whatever setJsonData stored.
		// On JSONException it stores and returns "".
		try {
			JSONObject jsonEntity = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			DownloadItemParser dip = new DownloadItemParser();
			for (DownloadItem item : items) {
				JSONObject podcastJsonEntity = dip.serialize(item);
				jsonArray.put(podcastJsonEntity);
			}
			jsonEntity.put("items", jsonArray);
			jsonData = jsonEntity.toString();

		} catch (JSONException e) {
			jsonData = "";
		}

		return jsonData;
	}


	@Override
	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;		
	}


	@Override
	public boolean getLoadComplete() {
		return true;
	}


	@Override
	public void setLoadComplete(boolean isLoadComplete) {
	}
		
	/**
	 * Adds new DownloadItem if not yet added
	 * @param item
	 * @return true if podcast was actually added
	 */
	public boolean addItem(DownloadItem item) {
		// The new item must have a non-null id, or equalsIgnoreCase throws. Ids differing only in
		// case count as duplicates.
		String id = item.getId();
		for (DownloadItem ditem : items) {
			if (id.equalsIgnoreCase(ditem.getId()))
				return false;
		}
	
		items.add(item);
		return true;
	}

	/**
	 * Returns all the DownloadItems
	 * @return
	 */
	public ArrayList<DownloadItem> getItems() {
		// Returns the live list, so changes made through it affect this object.
		return items;
	}
	
	/**
	 * Gets DownloadItem by its ID
	 * @param id
	 * @return
	 */
	public DownloadItem getItemById(String id){
		// Matching here is case-sensitive, unlike the duplicate check in addItem.
		if (id != null) {
			for (DownloadItem item : items) {
				String itemId = item.getId();
				if (id.equals(itemId))
					return item;
			}
		}
			
		return null;			
	}
	
	/**
	 * Returns index of item in array with certain id
	 * @param id
	 * @return
	 */
	public int getItemIndexById(String id) {
		if (id != null) {
			for(int idx = 0; idx < items.size(); ++idx) {			
				String itemId = items.get(idx).getId();
				if (id.equals(itemId))
					return idx;
			}		
		}
		
		return -1;
	}	
	
	/**
	 * Removes item with hte given ID
	 * @param id
	 * @return
	 */
	public DownloadItem removeItemWithId(String id) {
		int idx = getItemIndexById(id);
		// Returns null when no item has this id.
		return idx >= 0 ? items.remove(idx) : null;
	}
	
	public int size() {
		return items.size();
	}


	/**
	 * check  DownloadItems which download completed
	 */
	public void checkItemsLoadingCompleteCorrectly() {
		if (items != null && items.size() > 0 ) {
			ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
			for (int idxCurrent = 0; idxCurrent < items.size(); ++idxCurrent) {
				DownloadItem item = items.get(idxCurrent);
				// an item is dropped when a later item has the same id, so the last duplicate is kept
				for (int idxSecondary = idxCurrent + 1; idxSecondary < items.size(); ++idxSecondary) {
					// Every item must have a non-null id here, or this call throws
					// NullPointerException.
					if (items.get(idxSecondary).getId().equalsIgnoreCase(item.getId())) {
						item = null;
						break;
					}
				}
				
				if (item != null) {
					// An item marked complete is reset to not downloaded when its path is empty,
					// its file is missing, or it carries an error code.
					if (item.isDownloadComplete() && (TextUtils.isEmpty(item.getFilePath()) || !item.checkFileExist() || item.hasDownloadErrors())) {
						item.setFileMd5("");
						item.setFilePath("");
						item.setDownloadComplete(false);
					}
					
					list.add(item);
				}
			}
			
			// The same list instance is refilled, so references obtained from getItems() stay in
			// use.
			items.clear();
			items.addAll(list);
		}
	}
}
