/*
 * Turns the JSON for one podcast's episode list into a PodcastEpisode model. It copies ad, podcast
 * and image settings from the top level. Each element of the items array is handed to
 * EpisodeParser and added as an Episode. An end-of-list marker is then resolved, using the item
 * count when the JSON gives none.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.Episode;
import com.mirabex.tunekast3.models.PodcastEpisode;
import com.axhive.logging.LogFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastEpisodeParser implements Parser<PodcastEpisode> {
    public PodcastEpisode parse(String json) {
        PodcastEpisode podcastEpisode = new PodcastEpisode();

        // Null or empty input returns a blank model without the load-complete flag.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                // Set only after the JSONObject constructor has accepted the text, so malformed
                // JSON leaves this unset.
                podcastEpisode.setJsonData(json);
                podcastEpisode.setAdInterstitialImageSiteId(jsonObject.optString("ad_interstitial_image_site_id", ""));
                podcastEpisode.setAdInterstitialImagePartnerId(jsonObject.optString("ad_interstitial_image_partner_id", ""));
                podcastEpisode.setAdInterstitialImageParameters(jsonObject.optString("ad_interstitial_image_parameters", ""));
                podcastEpisode.setAdInterstitialImageWidth(jsonObject.optString("ad_interstitial_image_width", ""));
                podcastEpisode.setAdInterstitialImageHeight(jsonObject.optString("ad_interstitial_image_height", ""));
                podcastEpisode.setAdListSiteId(jsonObject.optString("ad_list_site_id", ""));
                podcastEpisode.setAdListPartnerId(jsonObject.optString("ad_list_partner_id", ""));
                podcastEpisode.setAdListParameters(jsonObject.optString("ad_list_parameters", ""));
                podcastEpisode.setAdListWidth(jsonObject.optString("ad_list_width", ""));
                podcastEpisode.setAdListHeight(jsonObject.optString("ad_list_height", ""));
                podcastEpisode.setAdListPollTime(jsonObject.optString("ad_list_poll", ""));
                podcastEpisode.setPodcastId(jsonObject.optString("podcast_id", ""));
                podcastEpisode.setPodcastName(jsonObject.optString("line1", ""));
                podcastEpisode.setPodcastDescription(jsonObject.optString("line2", ""));
                podcastEpisode.setImgUrl(jsonObject.optString("img_url", ""));
                podcastEpisode.setImgUrlMd5(jsonObject.optString("img_md5", ""));
                podcastEpisode.setImgWidth(jsonObject.optString("img_width", ""));
                podcastEpisode.setImgHeight(jsonObject.optString("img_height", ""));
                podcastEpisode.setPageName(jsonObject.optString("page_name", ""));
                podcastEpisode.setNextListUrl(jsonObject.optString("nxt_lst_url", ""));
                podcastEpisode.setName(jsonObject.optString("internal_name", ""));
                podcastEpisode.setVideo(jsonObject.optBoolean("internal_video", false));
                // Kept in a local rather than set at once, because the fallback below needs to
                // look at the items array before the final value is known.
                String eol = jsonObject.optString("eol", "");

                JSONArray jsonArray = jsonObject.optJSONArray("items");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws JSONException for a non-object element, which
                        // aborts the whole parse into the catch with load-complete unset.
                        JSONObject itemJson = jsonArray.getJSONObject(i);
                        // Each item is serialized back to a string and parsed by a fresh
                        // EpisodeParser, not by the factory's shared instance.
                        Episode episode = new EpisodeParser().parse(itemJson.toString());
                        podcastEpisode.addEpisode(episode);
                    }

                }

                // without an explicit eol, the list ends when no items came back
                if (TextUtils.isEmpty(eol)) {
                    // Example: no eol and 5 items gives "0"; no eol with an empty or missing array
                    // gives "1". An eol sent in the JSON is always kept as it came.
                    if (jsonArray != null && jsonArray.length() > 0)
                        eol = "0";
                    else
                        eol = "1";
                }
                podcastEpisode.setEol(eol);

                // Set only when the whole object parsed without a JSONException.
                podcastEpisode.setLoadComplete(true);
            } catch (JSONException e) {
                LogFactory.get().e(PodcastParser.class, "PodcastEpisode Parser error ", e);
            }
        }
        System.gc();
        return podcastEpisode;
    }
}
