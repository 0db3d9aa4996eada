/*
 * Holds one parsed traffic report: the traffic items, legend entries, a play-all link template,
 * the city, ad-list size and partner settings, and page naming. Items can be found by list
 * position or by case-insensitive id, and lookups return null when nothing matches. The play-all
 * link is built from the current items, and JSON output is produced by TrafficMasterParser.
 */
package com.mirabex.tunekast3.models;

import android.text.TextUtils;

import com.mirabex.tunekast3.parsers.TrafficMasterParser;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.JsonStorable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class TrafficMaster implements JsonStorable {
/**
 * Road states are plain int codes: UNKNOWN is -1 and the known conditions run from 1 to 4.
 */
public static final class RoadCondition {
  public static final int UNKNOWN = -1;
  public static final int CLEAD = 1;
  public static final int SLIGHT_DELAYS = 2;
  public static final int EXPECT_DELAYS = 3;
  public static final int BLOCKED = 4;
}
private ArrayList<TrafficItem> items;
private String playAllUrl;
private ArrayList<TrafficLegendItem> legendItems;
private String city;
private int adListWidth;
private int adListHeight;
private String adListParameters;
private String adListPartnerId;
private String adListSiteId;
private String pageName;
private String pageTitle;

public String getPageTitle() {
  return pageTitle;
}

public void setPageTitle(String pageTitle) {
  this.pageTitle = pageTitle;
}

public String getAdListSiteId() {
  return adListSiteId;
}

public void setAdListSiteId(String adListSiteId) {
  this.adListSiteId = adListSiteId;
}

public String getAdListPartnerId() {
  return adListPartnerId;
}

public void setAdListPartnerId(String adListPartnerId) {
  this.adListPartnerId = adListPartnerId;
}

public String getAdListParameters() {
  return adListParameters;
}

public void setAdListParameters(String adListParameters) {
  this.adListParameters = adListParameters;
}

public int getAdListWidth() {
  return adListWidth;
}

public void setAdListWidth(int adListWidth) {
  this.adListWidth = adListWidth;
}

public int getAdListHeight() {
  return adListHeight;
}

public void setAdListHeight(int adListHeight) {
  this.adListHeight = adListHeight;
}

public String getCity() {
  return city;
}

public void setCity(String city) {
  this.city = city;
}

public String getPlayAllUrl() {
  return playAllUrl;
}

public void setPlayAllUrl(String playAllUrl) {
  this.playAllUrl = playAllUrl;
}

public ArrayList<TrafficItem> getItems() {
  return items;
}

/**
 * Static, so it can test any list. An empty or null id returns false without reading the list;
 * otherwise the list must be non-null. Items with a null id never match, because
 * equalsIgnoreCase(null) is false.
 */
public static boolean hasItemWithId(ArrayList<TrafficItem> items, String id) {
  boolean result = false;
  if (!TextUtils.isEmpty(id)) {
    for (TrafficItem item : items) {
      if (id.equalsIgnoreCase(item.getId())) {
        result = true;
        break;
        }
      }
    }
  return result;
}

public TrafficItem getTrafficItem(int position) {
  TrafficItem trafficItem = null;
  // Returns null for a missing list or for any position outside 0 to size-1.
  if (items != null && (position >= 0 && position < items.size())) {
    trafficItem = items.get(position);
    }
  return trafficItem;
}

public TrafficItem getTrafficItem(String id) {
  TrafficItem result = null;
  // Returns the first case-insensitive match, so when ids repeat, later items are never reached.
  if (items != null && !TextUtils.isEmpty(id)) {
    for (TrafficItem item : items) {
      if (id.equalsIgnoreCase(item.getId())) {
        result = item;
        break;
        }
      }
    }
  return result;
}

public String getPageName() {
  return pageName;
}

public void setPageName(String pageName) {
  this.pageName = pageName;
}

public void setItems(ArrayList<TrafficItem> items) {
  this.items = items;
}

public ArrayList<TrafficLegendItem> getLegendItems() {
  return legendItems;
}

public void setLegendItems(ArrayList<TrafficLegendItem> legendItems) {
  this.legendItems = legendItems;
}

/**
 * Joins every item id with hyphens, with none trailing, and puts the result into the major_ids
 * parameter of playAllUrl. For ids 12, 7 and 30 the value is 12-7-30. An empty list gives an empty
 * value, and items must be non-null.
 */
public String generatePlayAllUrl() {
  StringBuilder builder = new StringBuilder();
  if (items.size() > 0) {
    for (int i = 0; i < items.size() - 1; i++) {
      builder.append(items.get(i).getId() + "-");
      }
    builder.append(items.get(items.size() - 1).getId());
    }
  String ids = builder.toString();
  String result = MirabexHttpUtils.replaceParameter(playAllUrl, "major_ids", ids);
  return result;
}

/**
 * Always reports loading as done; the matching setter and setJsonData ignore their arguments.
 */
@Override
public boolean getLoadComplete() {
  return true;
}

@Override
public void setLoadComplete(boolean value) {
}

@Override
public void setJsonData(String value) {
}

@Override
public String getJsonData() {
  // Rebuilds the JSON from current state on every call and returns null when the parser yields no
  // object.
  TrafficMasterParser trafficParser = new TrafficMasterParser();
  JSONObject json = trafficParser.generate(this);
  return json != null ? json.toString() : null;
}
}
