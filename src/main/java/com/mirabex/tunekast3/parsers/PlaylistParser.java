/*
 * Turns a playlist page's JSON text into a Playlist model. It copies page and ad settings from the
 * top-level object, then groups the items array into cells of three PlaylistItems each. On success
 * the model is flagged load-complete.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;
import android.util.Log;

import com.mirabex.tunekast3.models.Playlist;
import com.mirabex.tunekast3.models.PlaylistCell;
import com.mirabex.tunekast3.models.PlaylistItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistParser implements Parser<Playlist> {

    public Playlist parse(String json) {
        Playlist playlist = new Playlist();

        // Null or empty input skips parsing and returns a blank Playlist whose load-complete flag
        // was never set.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // The raw text is stored only after the JSONObject constructor has accepted it, so
                // malformed JSON leaves it unset.
                playlist.setJsonData(json);
                // optString with a default never throws, so a missing key becomes an empty string
                // rather than null.
                playlist.setPageName(jsonObject.optString("page_name", ""));
                playlist.setPageTitle(jsonObject.optString("page_title", ""));
                playlist.setAdImageSiteId(jsonObject.optString("ad_interstitial_image_site_id", ""));
                playlist.setAdImagePartnerId(jsonObject.optString("ad_interstitial_image_partner_id", ""));
                playlist.setAdImageParameters(jsonObject.optString("ad_interstitial_image_parameters", ""));
                playlist.setAdImageWidth(jsonObject.optString("ad_interstitial_image_width", ""));
                playlist.setAdImageHeight(jsonObject.optString("ad_interstitial_image_height", ""));
                playlist.setAdListSiteId(jsonObject.optString("ad_list_site_id", ""));
                playlist.setAdListPartnerId(jsonObject.optString("ad_list_partner_id", ""));
                playlist.setAdListParameters(jsonObject.optString("ad_list_parameters", ""));
                playlist.setAdListWidth(jsonObject.optString("ad_list_width", ""));
                playlist.setAdListHeight(jsonObject.optString("ad_list_height", ""));
                playlist.setAdListPollTime(jsonObject.optString("ad_list_poll", ""));
                playlist.setNextListUrl(jsonObject.optString("nxt_lst_url", ""));
                playlist.setEol(jsonObject.optString("eol", ""));
                playlist.setUrl(jsonObject.optString("internal_url", ""));
                playlist.setStationName(jsonObject.optString("internal_stationName", ""));
                playlist.setTitle(jsonObject.optString("internal_title", ""));

                // parse playlist, three items per cell
                JSONArray jsonArray = jsonObject.optJSONArray("items");

                if (jsonArray != null) {
                    // Requires the array length to be a multiple of three. With 6 items, cells are
                    // built at i = 0 and i = 3, holding items 0–2 and 3–5. With any other length,
                    // get throws JSONException on the last group; the catch below logs it, cells
                    // added so far stay in the playlist, and load-complete stays unset.
                    for (int i = 0; i < jsonArray.length(); i += 3) {
                        PlaylistCell playlistCell = new PlaylistCell();

                        playlistCell.setFirstPlaylistItem(getPlaylistItem((JSONObject) jsonArray.get(i)));
                        playlistCell.setSecondPlaylistItem(getPlaylistItem((JSONObject) jsonArray.get(i + 1)));
                        playlistCell.setThirdPlaylistItem(getPlaylistItem((JSONObject) jsonArray.get(i + 2)));

                        playlist.addPlaylistItem(playlistCell);
                    }
                }

                // Reached only when nothing above threw, so callers can use the flag to tell a
                // full parse from a partial one.
                playlist.setLoadComplete(true);
            } catch (JSONException e) {
                Log.e(PlaylistParser.class.getSimpleName(), e.getMessage());
            }
        }
        System.gc();
        return playlist;
    }

    /**
     * Each field is read independently, so their order does not matter, and missing keys become
     * empty strings.
     */
    private PlaylistItem getPlaylistItem(JSONObject jsonObject) {
        PlaylistItem playlistItem = new PlaylistItem();

        playlistItem.setPlaylistId(jsonObject.optString("playlist_id", ""));
        playlistItem.setSongId(jsonObject.optString("song_id", ""));
        playlistItem.setLine1(jsonObject.optString("line1", ""));
        playlistItem.setLine3(jsonObject.optString("line3", ""));
        playlistItem.setLine2(jsonObject.optString("line2", ""));
        playlistItem.setCoverArt(jsonObject.optString("cover_art", ""));
        playlistItem.setNextScreenUrl(jsonObject.optString("nxt_scrn_url", ""));
        playlistItem.setViewType(jsonObject.optString("view_type", ""));
        playlistItem.setLine4(jsonObject.optString("line4", ""));
        playlistItem.setLine5(jsonObject.optString("line5", ""));

        return playlistItem;
    }
}
