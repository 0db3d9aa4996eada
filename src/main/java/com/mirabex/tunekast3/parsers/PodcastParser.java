/*
 * Turns a podcast list page's JSON text into a Podcast model. It copies page and ad settings,
 * fills one PodcastItem per element of the items array, and then resolves the end-of-list marker.
 * When the JSON gives no marker, the item count decides it.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.Podcast;
import com.mirabex.tunekast3.models.PodcastItem;
import com.axhive.logging.LogFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastParser implements Parser<Podcast> {
    public Podcast parse(String json) {
        Podcast podcast = new Podcast();

        // Null or empty input returns a blank Podcast without the load-complete flag.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                podcast.setJsonData(json);
                podcast.setAdInterstitialImageSiteId(jsonObject.optString("ad_interstitial_image_site_id", ""));
                podcast.setAdInterstitialImagePartnerId(jsonObject.optString("ad_interstitial_image_partner_id", ""));
                podcast.setAdInterstitialImageParameters(jsonObject.optString("ad_interstitial_image_parameters", ""));
                podcast.setAdInterstitialImageWidth(jsonObject.optString("ad_interstitial_image_width", ""));
                podcast.setAdInterstitialImageHeight(jsonObject.optString("ad_interstitial_image_height", ""));
                podcast.setAdListSiteId(jsonObject.optString("ad_list_site_id", ""));
                podcast.setAdListPartnerId(jsonObject.optString("ad_list_partner_id", ""));
                podcast.setAdListParameters(jsonObject.optString("ad_list_parameters", ""));
                podcast.setAdListWidth(jsonObject.optString("ad_list_width", ""));
                podcast.setAdListHeight(jsonObject.optString("ad_list_height", ""));
                podcast.setAdListPollTime(jsonObject.optString("ad_list_poll", ""));
                podcast.setPageName(jsonObject.optString("page_name", ""));
                podcast.setNextListUrl(jsonObject.optString("nxt_lst_url", ""));

                // Held back until after the items loop, so the fallback below can check whether
                // any items arrived.
                String eol = jsonObject.optString("eol", "");
                // parse Podcast
                JSONArray jsonArray = jsonObject.optJSONArray("items");
                // One item parser serves every element, because fromJson writes only into the item
                // it is given.
                PodcastItemParser podcastItemParser = new PodcastItemParser();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-object element makes getJSONObject throw, which skips the rest
                        // into the catch with load-complete unset.
                        JSONObject itemJson = jsonArray.getJSONObject(i);
                        PodcastItem podcastItem = new PodcastItem();
                        // Fills the item straight from the parsed object, avoiding the string
                        // round trip that PodcastEpisodeParser makes per episode.
                        podcastItemParser.fromJson(podcastItem, itemJson);
                        podcast.addPodcastItem(podcastItem);
                    }

                }

                // Example: no eol and 12 items gives "0"; no eol with an empty or missing array
                // gives "1". An eol sent in the JSON is always kept.
                if (TextUtils.isEmpty(eol)) {
                    if (jsonArray != null && jsonArray.length() > 0)
                        eol = "0";
                    else
                        eol = "1";
                }
                podcast.setEol(eol);

                podcast.setLoadComplete(true);
            } catch (JSONException e) {
                LogFactory.get().e(PodcastParser.class, "Podcast Parser error ", e);
            }
        }
        System.gc();
        return podcast;
    }
}
