/*
 * Fills a PageMaster from a page JSON response: page identity, banner ad and pre-roll video ad
 * fields, then one PageMasterItem per element of items, each filled by a shared
 * PageMasterItemParser. parse keeps the raw text and hands off to parseJson, which can also be
 * called directly with an object that is already parsed. When the injected TestingHelper reports
 * the test-block feature, a synthetic item is spliced into the array before the items are read.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.PageMaster;
import com.mirabex.tunekast3.models.PageMasterItem;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageMasterParser implements Parser<PageMaster> {
	
	@Inject
	private TestingHelper testingHelper;

	public PageMasterParser() {
	}
	
	public void parseJson(PageMaster pageMaster, JSONObject jsonObject){
		if (jsonObject != null) {
			pageMaster.setPageId(jsonObject.optString("page_id", ""));
			pageMaster.setPageName(jsonObject.optString("page_name", ""));
			pageMaster.setAdSiteId(jsonObject.optString("ad_site_id", ""));
			pageMaster.setAdPartnerId(jsonObject.optString("ad_partner_id", ""));
			pageMaster.setAdParamaters(jsonObject.optString("ad_parameters", ""));
			pageMaster.setAdWidth(jsonObject.optString("ad_width", ""));
			pageMaster.setAdHeight(jsonObject.optString("ad_height", ""));
			// A missing poll value becomes -1, unlike the string fields, which default to empty.
			pageMaster.setAdPoll(jsonObject.optInt("ad_poll", -1));
			pageMaster.setAdVideoSiteId(jsonObject.optString("ad_pre_roll_video_site_id", ""));
			pageMaster.setAdVideoPartnerId(jsonObject.optString("ad_pre_roll_video_partner_id", ""));
			pageMaster.setAdVideoParameters(jsonObject.optString("ad_pre_roll_video_parameters", ""));
			JSONArray pageItemsArr = jsonObject.optJSONArray("items");
			PageMasterItemParser pageItemParser = new PageMasterItemParser();
			if (pageItemsArr != null) {
				
				if (testingHelper.isEnabled(TestingHelper.FEATURE_TEST_BLOCK)) {
					// inserts a test block as the third item
					JSONObject jsonItemObject=new JSONObject();

					try {
						jsonItemObject.put("layout_title", "Testing block");
						jsonItemObject.put("layout_content", "testing");
						jsonItemObject.put("layout_style", "1");
						jsonItemObject.put("layout_pause_duration", "30");

						// Copies into a new array, putting the test item just before the original
						// third element, so [A, B, C] becomes [A, B, T, C]. With two or fewer
						// items i never reaches 2, so nothing is inserted.
						int index=0;
						JSONArray arr = new JSONArray();
						for (int i=0; i<pageItemsArr.length(); i++){
							if (i==2) arr.put(index++,jsonItemObject);
							arr.put(index++,pageItemsArr.get(i));
						}
						// If any put fails, this assignment is skipped and the original array is
						// used.
						pageItemsArr=arr;
					} catch (JSONException e) {
						LogFactory.get().e(PageMasterParser.class, "fail to create Testing block Json");
					}
				}

				for (int i = 0; i < pageItemsArr.length(); i++) {
					PageMasterItem pageMasterItem = new PageMasterItem();
					// Every index adds an item, including ones where optJSONObject returns null
					// for a non-object element.
					pageItemParser.parseJson(pageMasterItem, pageItemsArr.optJSONObject(i));
					pageMaster.addPageItem(pageMasterItem);
				}
			}
			// Set whenever the object is non-null, even when there is no items array.
			pageMaster.setLoadComplete(true);
		}

	}

	@Override
	public PageMaster parse(String response) {
		PageMaster pageMaster = new PageMaster();
		JSONObject jsonObject = null;
		if (!TextUtils.isEmpty(response)) {
			try {
				jsonObject = new JSONObject(response);
				pageMaster.setJsonData(response);
				parseJson(pageMaster, jsonObject);
			} catch (JSONException e) {
				LogFactory.get().e(PageMasterParser.class, "PageMasterItem Parser error ", e);
			}
		}
		else{
			LogFactory.get().e(PageMasterParser.class, "PageMasterItem Parser error: Input data is empty!");
		}
		System.gc();
		return pageMaster;
	}

}
