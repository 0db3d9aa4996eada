/*
 * Converts between TrafficMaster and its JSON form in both directions. parse builds a new
 * TrafficMaster from a string. parseMasterJson fills the page-level fields and then builds the
 * legend and item lists through parseLegendJson and parseItemJson. generate writes every key those
 * methods read back, so its output can be passed to parseMasterJson to rebuild the model. Missing
 * keys become empty strings, 0 or -1.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.TrafficItem;
import com.mirabex.tunekast3.models.TrafficLegendItem;
import com.mirabex.tunekast3.models.TrafficMaster;
import com.axhive.logging.LogFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficMasterParser implements Parser<TrafficMaster> {

    /**
     * Returns null for a null model. It also returns null if any exception is raised while
     * building, so partial JSON is never returned.
     */
    public JSONObject generate(TrafficMaster trafficMaster) {
        JSONObject json = null;
        if (trafficMaster != null) {
            try {
                json = new JSONObject();
                json.put("page_title", trafficMaster.getPageTitle());
                json.put("city", trafficMaster.getCity());

                json.put("ad_list_site_id", trafficMaster.getAdListSiteId());
                json.put("ad_list_partner_id", trafficMaster.getAdListPartnerId());
                json.put("ad_list_parameters", trafficMaster.getAdListParameters());
                json.put("ad_list_width", trafficMaster.getAdListWidth());
                json.put("ad_list_height", trafficMaster.getAdListHeight());
                json.put("play_all_url", trafficMaster.getPlayAllUrl());
                // page_name is omitted when empty, and parseMasterJson reads a missing key as ""
                // anyway.
                if(!TextUtils.isEmpty(trafficMaster.getPageName())) {
                    json.put("page_name", trafficMaster.getPageName());
                }
                JSONArray legend = new JSONArray();
                JSONObject legendItem;
                for (TrafficLegendItem legendItemObj : trafficMaster.getLegendItems()) {
                    legendItem = new JSONObject();
                    legendItem.put("img_url", legendItemObj.getImgUrl());
                    legendItem.put("img_md5", legendItemObj.getImgMd5());
                    legendItem.put("road_condition", legendItemObj.getRoadCondition());
                    legendItem.put("line_1", legendItemObj.getTitle());
                    legend.put(legendItem);
                }
                json.put("legend", legend);

                JSONArray items = new JSONArray();
                JSONObject item;
                for (TrafficItem itemObj : trafficMaster.getItems()) {
                    item = new JSONObject();
                    // The id is written under "major_id", the same key parseItemJson reads it
                    // from.
                    item.put("major_id", itemObj.getId());
                    item.put("line_1", itemObj.getLine1());
                    item.put("line_2", itemObj.getLine2());
                    item.put("img_url", itemObj.getImageUrl());
                    item.put("img_md5", itemObj.getImageMd5());
                    item.put("road_condition", itemObj.getRoadCondition());
                    item.put("road_condition_img_url", itemObj.getRoadConditionImageUrl());
                    item.put("road_condition_img_md5", itemObj.getRoadConditionImageMd5());
                    item.put("traffic_audio_url", itemObj.getAudioUrl());
                    items.put(item);
                }
                json.put("items", items);

            } catch (Exception ex) {
                // Discards the half-built object so callers see either complete JSON or null.
                json = null;
                LogFactory.get().e(TrafficMasterParser.class, "Fail to generate JsonData");
            }
        }
        return json;
    }

    /**
     * trafficMaster must be non-null. A null jsonData leaves it untouched; otherwise both lists
     * are replaced with new lists, which are empty when the arrays are missing.
     */
    public void parseMasterJson(TrafficMaster trafficMaster, JSONObject jsonData) {
        if (jsonData != null) {

            trafficMaster.setPageTitle(jsonData.optString("page_title", ""));
            trafficMaster.setCity(jsonData.optString("city", ""));

            trafficMaster.setAdListSiteId(jsonData.optString("ad_list_site_id", ""));
            trafficMaster.setAdListPartnerId(jsonData.optString("ad_list_partner_id", ""));
            trafficMaster.setAdListParameters(jsonData.optString("ad_list_parameters", ""));
            trafficMaster.setAdListWidth(jsonData.optInt("ad_list_width", 0));
            trafficMaster.setAdListHeight(jsonData.optInt("ad_list_height", 0));
            trafficMaster.setPlayAllUrl(jsonData.optString("play_all_url", ""));
            trafficMaster.setPageName(jsonData.optString("page_name", ""));
            JSONArray legend = jsonData.optJSONArray("legend");
            TrafficLegendItem legendItem;
            ArrayList<TrafficLegendItem> listOfLegend = new ArrayList<TrafficLegendItem>();
            if (legend != null) {
                for (int i = 0; i < legend.length(); i++) {
                    legendItem = new TrafficLegendItem();
                    // optJSONObject gives null for entries that are not objects. parseLegendJson
                    // then leaves the item at its defaults, but the item is still added, so the
                    // list size always equals the array length.
                    JSONObject legendJsonData = legend.optJSONObject(i);
                    parseLegendJson(legendItem, legendJsonData);
                    listOfLegend.add(legendItem);
                }
            }
            trafficMaster.setLegendItems(listOfLegend);
            JSONArray traffic = jsonData.optJSONArray("items");
            TrafficItem tmpTraficItem = null;
            ArrayList<TrafficItem> listOfTraffic = new ArrayList<TrafficItem>();
            if (traffic != null) {
                tmpTraficItem = new TrafficItem();
                for (int i = 0; i < traffic.length(); i++) {
                    tmpTraficItem = new TrafficItem();
                    // As with the legend, a non-object entry still adds a TrafficItem whose fields
                    // were not set by parseItemJson.
                    JSONObject trafficJsonData = traffic.optJSONObject(i);
                    parseItemJson(tmpTraficItem, trafficJsonData);
                    listOfTraffic.add(tmpTraficItem);
                }
            }
            trafficMaster.setItems(listOfTraffic);
        }
    }


    public void parseItemJson(TrafficItem trafficItemObj, JSONObject jsonData) {
        if (jsonData != null) {
            trafficItemObj.setId(jsonData.optString("major_id", ""));
            trafficItemObj.setLine1(jsonData.optString("line_1", ""));
            trafficItemObj.setLine2(jsonData.optString("line_2", ""));
            trafficItemObj.setImageUrl(jsonData.optString("img_url", ""));
            trafficItemObj.setImageMd5(jsonData.optString("img_md5", ""));
            // -1 marks a missing road condition, and parseLegendJson uses the same default.
            trafficItemObj.setRoadCondition(jsonData.optInt("road_condition", -1));
            trafficItemObj.setRoadConditionImageUrl(jsonData.optString("road_condition_img_url", ""));
            trafficItemObj.setRoadConditionImageMd5(jsonData.optString("road_condition_img_md5", ""));
            trafficItemObj.setAudioUrl(jsonData.optString("traffic_audio_url", ""));
            // Gives an item with a present jsonData a non-empty id. An empty major_id falls back
            // to the audio URL, so a missing id with traffic_audio_url "a.mp3" gets id "a.mp3",
            // and if both are empty the fixed marker string is used.
            if (TextUtils.isEmpty(trafficItemObj.getId())) {
                if (TextUtils.isEmpty(trafficItemObj.getAudioUrl())) {
                    trafficItemObj.setId("EMPTY_ID_AND_EMPTY_URL");
                } else {
                    trafficItemObj.setId(trafficItemObj.getAudioUrl());
                }
            }
        }
    }

    /**
     * Maps "line_1" to the legend title, the same key generate writes it back under.
     */
    public void parseLegendJson(TrafficLegendItem legendItemObj, JSONObject jsonData) {
        if (jsonData != null) {
            legendItemObj.setImgUrl(jsonData.optString("img_url", ""));
            legendItemObj.setImgMd5(jsonData.optString("img_md5", ""));
            legendItemObj.setRoadCondition(jsonData.optInt("road_condition", -1));
            legendItemObj.setTitle(jsonData.optString("line_1", ""));
        }
    }

    @Override
    public TrafficMaster parse(String jsonData) {
        // Never returns null: empty or invalid input yields a TrafficMaster on which no setter was
        // called, and the error is logged.
        TrafficMaster trafficMaster = new TrafficMaster();
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject json = new JSONObject(jsonData);
                parseMasterJson(trafficMaster, json);
            } catch (JSONException e) {
                LogFactory.get().e(TrafficMasterParser.class, "TrafficMasterParser error ", e);
            }
        } else {
            LogFactory.get().e(TrafficMasterParser.class, "TrafficMasterParser error: Input data is empty!");
        }
        System.gc();
        return trafficMaster;
    }
}
