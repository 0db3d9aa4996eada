/*
 * Builds a NavigationControl from a navigation JSON response. It reads the polling interval and
 * URL, then the required htaskbar object with its count, display time and background image URLs
 * and checksums, then up to count menu items from its items array. Entries named "ad" become
 * ad-only menu items added to the full menu list. Every other entry becomes a screen entry added
 * both to that list and to the list without ads. A missing htaskbar, count or display_time throws
 * a JSONException that is only printed, leaving the control with just the raw text and polling
 * fields.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.activities.SplashActivity;
import com.mirabex.tunekast3.models.MenuItem;
import com.mirabex.tunekast3.models.NavigationControl;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationControlParser implements Parser<NavigationControl> {

	   @Inject 
	   TestingHelper testingHelper;

	@Override
	public NavigationControl parse(String response) {
		NavigationControl control = new NavigationControl();
		JSONObject jsonObject;
		if (!TextUtils.isEmpty(response)) {
			try {
				
				jsonObject = new JSONObject(response);
				control.setJsonData(response);
				
				// The server sends seconds, so 15 becomes 15000 ms; a missing key gives 0.
				control.setPollingTime(jsonObject.optInt("polling", 0) * 1000);
				control.setPollingUrl(jsonObject.optString("polling_url", ""));
				
				// Unlike the opt calls, getJSONObject and getInt throw when the key is absent or
				// of the wrong type, which ends the parse.
				JSONObject htaskbarJson = (JSONObject) jsonObject.getJSONObject("htaskbar");
				
				control.setElementCount(htaskbarJson.getInt("count"));
				control.setDisplayTime(htaskbarJson.getInt("display_time"));
				control.setBackgroundUrl(htaskbarJson.optString("nav_cntrl_bg_url", ""));
				control.setBackgroundMd5(htaskbarJson.optString("nav_cntrl_bg_md5", ""));
				control.setSemiBackgroundUrl(htaskbarJson.optString("nav_cntrl_semi_open_bg_url", ""));
				control.setSemiBackgroundMd5(htaskbarJson.optString("nav_cntrl_semi_open_bg_md5", ""));
				control.setCloseBackgroundUrl(htaskbarJson.optString("nav_cntrl_close_bg_url", ""));
				control.setCloseBackgroundMd5(htaskbarJson.optString("nav_cntrl_close_bg_md5", ""));
				control.setControlBackgroundUrl(htaskbarJson.optString("nav_cntrl_control_bg_url", ""));
				control.setControlBackgroundMd5(htaskbarJson.optString("nav_cntrl_control_bg_md5", ""));
				
				JSONArray arrayWithItems =  htaskbarJson.optJSONArray("items");
				if(arrayWithItems != null)
				{
					// The loop runs up to count, but never past the end of the array, so count
					// decides how many entries are read, up to the array length.
					for(int i = 0; i < control.getElementCount() && i < arrayWithItems.length(); i++){
						// Entries are expected to be JSON objects; the loop bounds keep the index
						// inside the array.
						JSONObject tempJsonObject = (JSONObject) arrayWithItems.opt(i);
						String name = tempJsonObject.optString("name", "");

						if (!TextUtils.isEmpty(name) && name.equals("ad")) {
							MenuItem menuItem = new MenuItem();
							menuItem.setName(tempJsonObject.optString("name", ""));
							menuItem.setAdHeight(tempJsonObject.optString("ad_height", ""));
							menuItem.setAdWidth(tempJsonObject.optString("ad_width", ""));
							menuItem.setAdParameters(tempJsonObject.optString("ad_parameters", ""));
							menuItem.setAdPartnerId(tempJsonObject.optString("ad_partner_id", ""));
							menuItem.setAdSiteId(tempJsonObject.optString("ad_site_id", ""));
							control.getMenuItems().add(menuItem);
						} else {
							MenuItem menuItem = new MenuItem();
							menuItem.setName(name);
							menuItem.setNextScreenTitle(tempJsonObject.optString("nxt_scrn_title", ""));
							String enableUrl = tempJsonObject.optString("enabled_url", "");
							String enableMd5 = tempJsonObject.optString("enabled_md5", "");
							// Only the enabled URL is checked. An empty one is logged with the
							// entry index and JSON, but the item is still built and added, without
							// an enable URL or checksum.
							String emptyUrlError = "";
							if(!TextUtils.isEmpty(enableUrl)){
								menuItem.setEnableUrl(enableUrl);
								menuItem.setEnableMd5(enableMd5);
							}
							else{
								emptyUrlError += "Enabled";
							}
							if(!TextUtils.isEmpty(emptyUrlError)){
								LogFactory.get().e(SplashActivity.class, "Parse navigation controll - no urls(" + emptyUrlError + "). Item Index=" + i + ", item=" + tempJsonObject);
							}
							menuItem.setNextScreenUrl(tempJsonObject.optString("nxt_scrn_url", ""));
							menuItem.setViewScreen(tempJsonObject.optString("view_scrn", ""));
							menuItem.setViewType(tempJsonObject.optString("view_type", ""));
							menuItem.setBaseMenuPosition(tempJsonObject.optString("base_menu_pos", ""));
							control.getMenuItems().add(menuItem);
							control.getMenuItemsWithoutAd().add(menuItem);	
						}
						// Called inside the loop, so the control is marked complete only when at
						// least one entry was read; a zero count or a missing items array leaves
						// the flag unset here.
						control.setLoadComplete(true);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		System.gc();
		return control;
	}
}
