/*
 * Parses a slider definition from JSON into a SliderMaster. Top-level display, timing and polling
 * settings are copied first. Then up to a capped number of "items" objects become
 * SliderMasterItems, added in array order. The cap comes from the injected Config property
 * maxSliderItems and falls back to 15 when that property can't be read. Empty input returns a bare
 * SliderMaster, and malformed JSON prints its stack trace and leaves the load-complete flag unset.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.SliderMaster;
import com.mirabex.tunekast3.models.SliderMasterItem;
import com.mirabex.tunekast3.utils.Config;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SliderMasterParser implements Parser<SliderMaster> {

    /**
     * Set by Guice field injection. If the parser is created with new instead, this stays null:
     * the property lookup below throws, the exception is caught and logged, and the cap stays at
     * 15.
     */
    @Inject
    private Config config;

    @Override
    public SliderMaster parse(String input) {
        final SliderMaster sliderMaster = new SliderMaster();
        if (!TextUtils.isEmpty(input)) {
            try {
                final JSONObject jsonObject = new JSONObject(input);
                // The raw text is stored only after it has parsed as a JSON object.
                sliderMaster.setJsonData(input);
                sliderMaster.setSliderId(jsonObject.optString("slider_id", ""));
                sliderMaster.setCity(jsonObject.optString("city", ""));
                sliderMaster.setState(jsonObject.optString("state", ""));
                sliderMaster.setDateTime(jsonObject.optString("datetime", ""));
                sliderMaster.setSliderType(jsonObject.optString("slider_type", ""));
                sliderMaster.setSecondContent(jsonObject.optString("s_content", ""));
                sliderMaster.setViewType(jsonObject.optString("view_type", ""));
                sliderMaster.setPauseDuration(jsonObject.optString("pause_duration", ""));
                sliderMaster.setContOnInteract(jsonObject.optString("cont_on_interact", ""));
                sliderMaster.setPauseOnInteract(jsonObject.optString("pause_on_interact", ""));
                // The value is scaled by 1000, from seconds to milliseconds: "poll": 30 or "30"
                // gives 30000, and a missing or non-numeric value gives 0.
                sliderMaster.setPollingTime(jsonObject.optInt("poll", 0) * 1000);
                sliderMaster.setPollingUrl(jsonObject.optString("poll_url", ""));
				sliderMaster.setItemsMD5(jsonObject.optString("items_md5", ""));
                final JSONArray arrayJSON = jsonObject.optJSONArray("items");
                // Default cap, kept whenever the property lookup or its conversion fails.
                int maxCount = 15;
                try {
                    // A missing or non-numeric property makes parseInt throw
                    // NumberFormatException, which is caught below and leaves the default in
                    // place.
                    maxCount = Integer.parseInt(config.getProperty("maxSliderItems"));
                } catch (Exception e) {
                    LogFactory.get().w(SliderMasterParser.class, "can't convert maxSliderItems", e);
                }
                if (arrayJSON != null) {
                    // Example: 20 entries with a cap of 15 reads indices 0 to 14 only, and a cap
                    // of zero or below reads none. Skipped non-object entries still count toward
                    // the cap, so fewer than the cap may be added.
                    for (int i = 0; i < Math.min(arrayJSON.length(), maxCount); i++) {
                        final SliderMasterItem sliderMasterItem = new SliderMasterItem();
                        final JSONObject item = arrayJSON.optJSONObject(i);
                        if (item != null) {
                            sliderMasterItem.setSliderCellId(item.optString("slider_cell_id", ""));
                            sliderMasterItem.setCellImg(item.optString("cell_img", ""));
                            sliderMasterItem.setCellImgMd5(item.optString("cell_img_md5", ""));
                            sliderMasterItem.setCellImgWidth(item.optString("cell_img_width", ""));
                            sliderMasterItem.setCellImgHeight(item.optString("cell_img_height", ""));
                            sliderMasterItem.setLine1(item.optString("line1", ""));
                            sliderMasterItem.setLine1Color(item.optString("line1_color", ""));
                            sliderMasterItem.setLine1Alpha(item.optString("line1_alpha", ""));
                            sliderMasterItem.setLine2(item.optString("line2", ""));
                            sliderMasterItem.setLine2Color(item.optString("line2_color", ""));
                            sliderMasterItem.setLine2Alpha(item.optString("line2_alpha", ""));
                            sliderMasterItem.setLine3(item.optString("line3", ""));
                            sliderMasterItem.setLine3Color(item.optString("line3_color", ""));
                            sliderMasterItem.setLine3Alpha(item.optString("line3_alpha", ""));
                            sliderMasterItem.setLine4(item.optString("line4", ""));
                            sliderMasterItem.setLine4Color(item.optString("line4_color", ""));
                            sliderMasterItem.setLine4Alpha(item.optString("line4_alpha", ""));
                            sliderMasterItem.setCellBarImg(item.optString("cell_bar_img", ""));
                            sliderMasterItem.setCellBarImgMd5(item.optString("cell_bar_img_md5", ""));
                            sliderMasterItem.setCellBarImgWidth(item.optString("cell_bar_img_width", ""));
                            sliderMasterItem.setCellBarImgHeight(item.optString("cell_bar_img_height", ""));
                            sliderMasterItem.setCellAtnImg(item.optString("cell_atn_img", ""));
                            sliderMasterItem.setCellAtnImgMd5(item.optString("cell_atn_img_md5", ""));
                            sliderMasterItem.setCellAtnImgWidth(item.optString("cell_atn_img_width", ""));
                            sliderMasterItem.setCellAtnImgHeigh(item.optString("cell_atn_img_height", ""));
                            sliderMasterItem.setCellAtnType(item.optString("cell_atn_type", ""));
                            sliderMasterItem.setCellAtnUrl(item.optString("cell_atn_url", ""));
                            sliderMasterItem.setCellType(item.optString("cell_type", ""));
                            sliderMasterItem.setCellMd5(item.optString("cell_md5", ""));
                            sliderMaster.addSliderMenuItem(sliderMasterItem);
                        }
                    }
                }
                // Set whenever the input parsed as a JSON object, since none of the opt getters
                // above throw JSONException.
                sliderMaster.setLoadComplete(true);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        System.gc();
        return sliderMaster;
    }
}
