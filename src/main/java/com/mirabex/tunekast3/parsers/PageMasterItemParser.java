/*
 * Fills a PageMasterItem from one block's JSON. parse turns the text into an object and passes it
 * to parseJson. parseJson copies the layout fields and adds each entry of the optional poll and
 * more URL arrays to the lists the item already holds.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.PageMasterItem;
import com.axhive.logging.LogFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one block of the page master. The poll and "more" URL lists are optional arrays beside the
 * single URLs.
 */
public class PageMasterItemParser implements Parser<PageMasterItem> {

	@Override
	public PageMasterItem parse(String response) {
		PageMasterItem item = new PageMasterItem();
		if (!TextUtils.isEmpty(response)) {
			try {
				// parse neither keeps the raw text nor marks the item load-complete, and malformed
				// text just returns the empty item.
				parseJson(item, new JSONObject(response));
			} catch (JSONException e) {
				LogFactory.get().e(PageMasterItemParser.class, "PageMasterItem Parser error ", e);
			}
		}
		return item;
	}

	/**
	 * A null object, as for an items entry that is not an object, leaves the item untouched.
	 */
	public void parseJson(PageMasterItem item, JSONObject jsonObject) {
		if (jsonObject != null) {
			item.setContentTypeId(jsonObject.optInt("content_type_id", 0));
			item.setLayoutContent(jsonObject.optString("layout_content", ""));
			item.setLayoutTitle(jsonObject.optString("layout_title", ""));
			item.setLayoutTitleImageUrl(jsonObject.optString("layout_title_img_url", ""));
			item.setLayoutStyle(jsonObject.optString("layout_style", ""));
			// The pause duration stays a string, unlike the poll interval.
			item.setLayoutPauseDuration(jsonObject.optString("layout_pause_duration", ""));
			// the poll comes in seconds, as the blocks read it
			item.setLayoutPoll(jsonObject.optInt("layout_poll", 0));
			item.setLayoutPollUrl(jsonObject.optString("layout_poll_url", ""));
			// addUrls appends rather than replaces, so parsing into the same item twice doubles
			// both lists.
			addUrls(item.getLayoutPollUrls(), jsonObject.optJSONArray("layout_poll_urls"));
			item.setLayoutMoreUrl(jsonObject.optString("layout_more_url", ""));
			addUrls(item.getLayoutMoreUrls(), jsonObject.optJSONArray("layout_more_urls"));
			item.setLayoutMoreDest(jsonObject.optString("layout_more_dest", ""));
			item.setLayoutNxtScrnTitle(jsonObject.optString("layout_nxt_scrn_title", ""));
		}
	}

	/**
	 * Does nothing on a null array; entries are added in array order.
	 */
	private void addUrls(List<String> urls, JSONArray jsonArray) {
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				urls.add(jsonArray.optString(i, ""));
			}
		}
	}
}
