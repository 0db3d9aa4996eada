/*
 * Turns a JSON response into a CurrentMaster. Top-level ad, pre-roll, polling and checksum fields
 * are copied with empty-string or zero defaults. Then each element of the "items" array is handed
 * as text to CurrentMasterItemParser and appended in array order. Empty input or malformed JSON
 * returns the object as far as it was filled, without the load-complete flag.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.CurrentMaster;
import com.mirabex.tunekast3.models.CurrentMasterItem;
import com.axhive.logging.LogFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentMasterParser implements Parser<CurrentMaster> {

	public CurrentMasterParser() {
	};

	@Override
	public CurrentMaster parse(String response) {
		CurrentMaster cp = new CurrentMaster();
		JSONObject jsonObject;
		if (!TextUtils.isEmpty(response)) {
			try {
				jsonObject = new JSONObject(response);
				// The raw text is kept only once it has parsed as a JSON object.
				cp.setJsonData(response);

				cp.setAdHeight(jsonObject.optString("ad_height", ""));
				cp.setAdWidth(jsonObject.optString("ad_width", ""));
				cp.setPreRollAudioUrl(jsonObject.optString("pre_roll_audio_url", ""));
				cp.setPreRollAudioInterval(jsonObject.optString(
						"pre_roll_audio_interval", ""));
				cp.setAdSiteId(jsonObject.optString("ad_site_id", ""));
				cp.setAdPartherId(jsonObject.optString("ad_partner_id", ""));
				cp.setAdParameters(jsonObject.optString("ad_parameters", ""));
				cp.setAdPoll(jsonObject.optString("ad_poll", ""));
				cp.setAdInterstitialImageSiteId(jsonObject.optString(
						"ad_interstitial_image_site_id", ""));
				// Seconds become milliseconds here, so 30 becomes 30000; a missing key gives 0.
				cp.setAdInterstitialPoll(jsonObject.optLong(
						"ad_interstitial_poll", 0) * 1000);
				cp.setAdInterstitialImagePartnerId(jsonObject.optString(
						"ad_interstitial_image_partner_id", ""));
				cp.setAdInterstitialImageParameters(jsonObject.optString(
						"ad_interstitial_image_parameters", ""));
				cp.setAdInterstitialImageWidth(jsonObject.optString(
						"ad_interstitial_image_width", ""));
				cp.setAdInterstitialImageHeight(jsonObject.optString(
						"ad_interstitial_image_height", ""));
				cp.setItemsMd5(jsonObject.optString("items_md5", ""));

				// polling interval comes in seconds
				cp.setPollingTime(jsonObject.optInt("get_curr_poll", 0) * 1000);
				cp.setPollingURL(jsonObject.optString("get_curr_url", ""));
				
				JSONArray jsonArray = jsonObject.optJSONArray("items");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element is written back to text and parsed again by a fresh item
						// parser, so that parser gets plain JSON text as its input.
						JSONObject cpItem = (JSONObject) jsonArray.get(i);
						CurrentMasterItemParser cpParser = new CurrentMasterItemParser();
						CurrentMasterItem item = cpParser.parse(cpItem
								.toString());
						cp.addCurrentMasterItem(item);
					}
				}
				// Reached only when the top-level object and every item were read without a
				// JSONException, so callers can use the flag to tell a full load from a partial
				// one.
				cp.setLoadComplete(true);
			} catch (JSONException e) {
				LogFactory.get().e(CurrentMaster.class, "CurrentMaster Parser error ", e);
			}
		}
		System.gc();
		return cp;
	}

}
