/*
 * Turns a JSON podcast search page into a PodcastSearchResult. Top-level ad, page and paging
 * fields are copied as strings. Each entry of "items" is filled by one shared
 * PodcastSearchResultItemParser and appended, and then an end-of-list flag is settled. Null, empty
 * or malformed input leaves the load-complete flag unset, which tells a parsed page apart from a
 * failed one.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.PodcastSearchResult;
import com.mirabex.tunekast3.models.PodcastSearchResultItem;
import com.axhive.logging.LogFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastSearchResultParser implements Parser<PodcastSearchResult> {
    @Override
    public PodcastSearchResult parse(String input) {
        final PodcastSearchResult searchResult = new PodcastSearchResult();
        if (!TextUtils.isEmpty(input)) {
            try {
                final JSONObject json = new JSONObject(input);
                // The raw text is stored only after it has parsed as a JSON object, so a failed
                // parse leaves it unset.
                searchResult.setJsonData(input);
                searchResult.setAdInterstitialImageSiteId(json.optString("ad_interstitial_image_site_id", ""));
                searchResult.setAdInterstitialImagePartnerId(json.optString("ad_interstitial_image_partner_id", ""));
                searchResult.setAdInterstitialImageParameters(json.optString("ad_interstitial_image_parameters", ""));
                searchResult.setAdInterstitialImageWidth(json.optString("ad_interstitial_image_width", ""));
                searchResult.setAdInterstitialImageHeight(json.optString("ad_interstitial_image_height", ""));
                searchResult.setAdListSiteId(json.optString("ad_list_site_id", ""));
                searchResult.setAdListPartnerId(json.optString("ad_list_partner_id", ""));
                searchResult.setAdListParameters(json.optString("ad_list_parameters", ""));
                searchResult.setAdListWidth(json.optString("ad_list_width", ""));
                searchResult.setAdListHeight(json.optString("ad_list_height", ""));
                searchResult.setAdListPollTime(json.optString("ad_list_poll", ""));
                searchResult.setPageName(json.optString("page_name", ""));
                searchResult.setNextListUrl(json.optString("nxt_lst_url", ""));
                String eol = json.optString("eol", "");
                // optJSONArray returns null when "items" is missing or is not an array, and both
                // cases count as an empty page below.
                final JSONArray jsonArray = json.optJSONArray("items");
                final PodcastSearchResultItemParser parser = new PodcastSearchResultItemParser();
                if (jsonArray != null) {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        // getJSONObject throws when an entry is not an object, which stops the
                        // rest of the parse: items already added stay in the result, but eol and
                        // load-complete are never set.
                        final JSONObject itemJsonObject = jsonArray.getJSONObject(index);
                        final PodcastSearchResultItem podcastItem = new PodcastSearchResultItem();
                        parser.fromJson(podcastItem, itemJsonObject);
                        searchResult.getPodcastItems().add(podcastItem);
                    }
                }
                // Without an explicit end-of-list flag, an empty page marks the end
                if (TextUtils.isEmpty(eol)) {
                    // Example: no "eol" key with three items gives "0", and no "eol" key with an
                    // empty or missing items array gives "1"; an eol value sent in the JSON is
                    // kept as it is.
                    if (jsonArray != null && jsonArray.length() > 0) eol = "0";
                    else eol = "1";
                }
                searchResult.setEol(eol);
                searchResult.setLoadComplete(true);
            } catch (JSONException e) {
                LogFactory.get().e(PodcastSearchResult.class, "PodcastSearchResult Parser error ", e);
            }
        }
        System.gc();
        return searchResult;
    }
}
