/*
 * Copies the flat JSON of one current-master cell into a CurrentMasterItem, field by field. The
 * fields are the slider cell id, the cell image, four text lines with colour and alpha, the bar
 * image, the cell_atn image with its type and URL, the cell type and md5, the merchant links and
 * the lyrics URL. Every value is read as a string with an empty-string fallback, so an absent key
 * never fails the parse. Only text that is not a JSON object fails it, and then the item has no
 * data and is not load-complete.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.CurrentMasterItem;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one cell of the current master. The cell keys are those of a slider cell, plus the
 * merchant and lyrics links of the song.
 */
public class CurrentMasterItemParser implements Parser<CurrentMasterItem> {

	@Override
	public CurrentMasterItem parse(String response) {
		CurrentMasterItem item = new CurrentMasterItem();
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject json = new JSONObject(response);
				// The raw JSON is kept next to the fields read from it below.
				item.setJsonData(response);
				item.setSliderCellId(json.optString("slider_cell_id", ""));
				item.setCellImageUrl(json.optString("cell_img", ""));
				item.setCellImageMd5(json.optString("cell_img_md5", ""));
				// Sizes are kept as strings, and an absent size is "" rather than 0.
				item.setCellImageWidth(json.optString("cell_img_width", ""));
				item.setCellImageHeight(json.optString("cell_img_height", ""));
				item.setLine1(json.optString("line1", ""));
				item.setLine1Color(json.optString("line1_color", ""));
				item.setLine1Alpha(json.optString("line1_alpha", ""));
				item.setLine2(json.optString("line2", ""));
				item.setLine2Color(json.optString("line2_color", ""));
				item.setLine2Alpha(json.optString("line2_alpha", ""));
				item.setLine3(json.optString("line3", ""));
				item.setLine3Color(json.optString("line3_color", ""));
				item.setLine3Alpha(json.optString("line3_alpha", ""));
				item.setLine4(json.optString("line4", ""));
				item.setLine4Color(json.optString("line4_color", ""));
				item.setLine4Alpha(json.optString("line4_alpha", ""));
				item.setCellBarImageUrl(json.optString("cell_bar_img", ""));
				item.setCellBarImageMd5(json.optString("cell_bar_img_md5", ""));
				item.setCellBarImageWidth(json.optString("cell_bar_img_width", ""));
				item.setCellBarImageHeight(json.optString("cell_bar_img_height", ""));
				// Keys spelled cell_atn_ feed setters spelled CellAtm, so a search for one
				// spelling misses the other.
				item.setCellAtmImageUrl(json.optString("cell_atn_img", ""));
				item.setCellAtmImageMd5(json.optString("cell_atn_img_md5", ""));
				item.setCellAtmImageWidth(json.optString("cell_atn_img_width", ""));
				item.setCellAtmImageHeight(json.optString("cell_atn_img_height", ""));
				item.setCellAtmType(json.optString("cell_atn_type", ""));
				item.setCellAtmUrl(json.optString("cell_atn_url", ""));
				item.setCellType(json.optString("cell_type", ""));
				item.setCellMd5(json.optString("cell_md5", ""));
				item.setMerchantSourceId(json.optString("merchant_source_id", ""));
				item.setMerchantSongUrl(json.optString("merc_song_url", ""));
				item.setMerchantAlbumUrl(json.optString("merc_album_url", ""));
				item.setMerchantArtistUrl(json.optString("merc_artist_url", ""));
				item.setMerchantVideoUrl(json.optString("merc_video_url", ""));
				item.setLyricsUrl(json.optString("lyrics_url", ""));
				// Reached whenever the text parsed, because none of the optString calls throws.
				item.setLoadComplete(true);
			} catch (JSONException e) {
				LogFactory.get().e(CurrentMasterItemParser.class, "CurrentMasterItem Parser error ", e);
			}
		}
		return item;
	}
}
