/*
 * Fills a PodcastSearchResultItem from one search-hit JSON object. The item's type is chosen from
 * whether an episode id is present, and the image, cell, audio and podcast fields are copied
 * alongside it. parse works from raw text, while fromJson works on an already parsed object.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.PodcastSearchResultItem;
import com.axhive.logging.LogFactory;
import com.axhive.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastSearchResultItemParser implements Parser<PodcastSearchResultItem> {
    public PodcastSearchResultItem parse(String json) {
        PodcastSearchResultItem item = new PodcastSearchResultItem();

        // Null or empty input returns an untouched item without the load-complete flag.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                fromJson(item, jsonObject);
            } catch (JSONException e) {
                LogFactory.get().e(PodcastSearchResultItemParser.class, "PodcastSearchResultItemParser Parser error ", e);
            }
        }
        System.gc();
        return item;
    }

    /**
     * Uses only optString, so it cannot throw, and it sets the load-complete flag itself for
     * either entry path.
     */
    public void fromJson(PodcastSearchResultItem item, JSONObject json) {
        item.setPodcastId(json.optString("vpodcast_id", ""));
        item.setPodcastId(json.optString("podcast_id", ""));
        item.setPodcastEpisodeId(json.optString("podcast_episode_id", ""));
        // 2 marks an episode result, 1 a podcast result
        if (!StringUtils.isEmpty(item.getPodcastEpisodeId())) {
            item.setType(2);
        } else {
            item.setType(1);
        }
        item.setLineName(json.optString("line1", ""));

        item.setLineDescription(json.optString("line2", ""));
        item.setLineAdditionalDescription(json.optString("line3", ""));

        item.setImageUrl(json.optString("img_url", ""));
        item.setImageSquareUrl(json.optString("img_sq_url", ""));

        item.setImageUrlMd5(json.optString("img_url_md5", ""));
        item.setImageSquareMd5(json.optString("img_sq_url_md5", ""));

        item.setImageWidth(json.optString("img_width", ""));
        item.setImageHeight(json.optString("img_height", ""));
        item.setImageTagId(json.optString("tag_id", ""));

        item.setCategoryName(json.optString("category_name", ""));

        item.setNxtScrnUrl(json.optString("nxt_scrn_url", ""));

        item.setCellImageUrl(json.optString("cell_img", ""));
        item.setCellImageMd5(json.optString("cell_img_md5", ""));

        item.setCellText(json.optString("cell_text", ""));
        item.setCellAtn(json.optString("cell_atn", ""));
        item.setAudioUrl(json.optString("audio_url", ""));
        item.setCellDest(json.optString("cell_dest", ""));

        item.setPodcastHost(json.optString("podcast_host", ""));
        item.setPodcastShow(json.optString("podcast_show", ""));
        item.setPodcastEpisodeDescription(json.optString("podcast_episode_description", ""));

        item.setViewType(json.optString("view_type", ""));

        // Always reached once fromJson starts, since nothing above can throw.
        item.setLoadComplete(true);
    }

}
