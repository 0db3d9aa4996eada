/*
 * Fills a PodcastItem from one podcast's JSON object. parse handles raw text, while fromJson works
 * on an already parsed object and is also called directly by PodcastParser for each list entry.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.PodcastItem;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastItemParser implements Parser<PodcastItem> {
    public PodcastItem parse(String json) {
        PodcastItem podcastItem = new PodcastItem();

        // Null or empty input returns a blank item that fromJson never touched, so its
        // load-complete flag stays unset.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                fromJson(podcastItem, jsonObject);
            } catch (JSONException e) {
                LogFactory.get().e(PodcastParser.class, "Podcast Parser error ", e);
            }
        }
        System.gc();
        return podcastItem;
    }

    /**
     * Uses only optString, so it cannot throw. It marks the item load-complete itself, so items
     * built through parse or through a caller such as PodcastParser end up flagged the same way.
     */
    public void fromJson(PodcastItem podcastItem, JSONObject json) {
        podcastItem.setPodcastId(json.optString("vpodcast_id", ""));
        podcastItem.setPodcastId(json.optString("podcast_id", ""));
        podcastItem.setPodcastName(json.optString("line1", ""));
        podcastItem.setPodcastDescription(json.optString("line2", ""));
        podcastItem.setPodcastAdditionalDescription(json.optString("line3", ""));
        podcastItem.setImgUrl(json.optString("img_url", ""));
        podcastItem.setImgSquareUrl(json.optString("img_sq_url", ""));
        podcastItem.setImgUrlMd5(json.optString("img_url_md5", ""));
        podcastItem.setImgSquareMd5(json.optString("img_sq_url_md5", ""));
        podcastItem.setImgWidth(json.optString("img_width", ""));
        podcastItem.setImgHeight(json.optString("img_height", ""));
        podcastItem.setTagId(json.optString("tag_id", ""));
        podcastItem.setCategoryName(json.optString("category_name", ""));
        podcastItem.setNxtScrnUrl(json.optString("nxt_scrn_url", ""));

        podcastItem.setLoadComplete(true);
    }
}
