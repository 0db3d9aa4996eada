/*
 * Parses a song details page from JSON into a SongInfo. Identifiers, eight display lines, the
 * review, and the media and merchant links are copied as strings. The album's track list is
 * gathered from the nested "album_song" object. Empty input returns a bare SongInfo, and malformed
 * JSON is logged and leaves the load-complete flag unset.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.SongInfo;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class SongInfoParser implements Parser<SongInfo> {

    @Override
    public SongInfo parse(String input) {
        final SongInfo songInfo = new SongInfo();
        if (!TextUtils.isEmpty(input)) {
            try {

                final JSONObject rootJsonObject = new JSONObject(input);
                songInfo.setJsonData(input);
                songInfo.setSongId(rootJsonObject.optString("song_id", ""));
                // optString without a default also returns an empty string for a missing key, so
                // these fields end up like the ones given "" explicitly.
                songInfo.setArtistId(rootJsonObject.optString("artist_id"));
                songInfo.setAlbumId(rootJsonObject.optString("album_id"));
                songInfo.setCoverArt(rootJsonObject.optString("cover_art"));
                songInfo.setPageName(rootJsonObject.optString("page_name", ""));
                songInfo.setLine1(rootJsonObject.optString("line1"));
                songInfo.setLine2(rootJsonObject.optString("line2"));
                songInfo.setLine3(rootJsonObject.optString("line3"));
                songInfo.setLine4(rootJsonObject.optString("line4"));
                songInfo.setLine5(rootJsonObject.optString("line5"));
                songInfo.setLine6(rootJsonObject.optString("line6"));
                songInfo.setLine7(rootJsonObject.optString("line7"));
                final JSONObject albumSongJsonObject = rootJsonObject.optJSONObject("album_song");
                if (albumSongJsonObject != null) {
                    final JSONObject itemsJsonObject = albumSongJsonObject.optJSONObject("items");
                    if (itemsJsonObject != null) {
                        // Songs are keyed "1", "2", ... until the first missing number
                        Integer index = 1;
                        // Example: items {"1":"Intro","2":"Track","4":"Outro"} gives Intro and
                        // Track only, because the missing "3" ends the scan; an object whose keys
                        // start at "0" gives no songs at all.
                        while (itemsJsonObject.has(index.toString())) {
                            // A number or boolean value is stored in its string form, because
                            // optString converts it.
                            final String song = itemsJsonObject.optString(index.toString());
                            songInfo.addSong(song);
                            index++;
                        }
                    }
                }
                // Read after the track list, but it is a top-level key, so album_song has no
                // effect on it.
                songInfo.setLine8(rootJsonObject.optString("line8"));
                songInfo.setAlbumReview(rootJsonObject.optString("album_review", ""));
                songInfo.setLyricsUrl(rootJsonObject.optString("lyrics_url", ""));
                songInfo.setAudioUrl(rootJsonObject.optString("audio_url", ""));
                songInfo.setVideoUrl(rootJsonObject.optString("video_url", ""));
                songInfo.setMerchantName(rootJsonObject.optString("merchant_name", ""));
                songInfo.setMerchantSourceId(rootJsonObject.optString("merchant_source_id", ""));
                songInfo.setMercSongUrl(rootJsonObject.optString("merc_song_url", ""));
                songInfo.setMercAlbumUrl(rootJsonObject.optString("merc_album_url", ""));
                songInfo.setMercArtistUrl(rootJsonObject.optString("merc_artist_url", ""));
                songInfo.setMercVideoUrl(rootJsonObject.optString("merc_video_url", ""));
                songInfo.setTimeTaken(rootJsonObject.optString("time_taken", ""));
                // The JSON key internal_url is what fills the url field.
                songInfo.setUrl(rootJsonObject.optString("internal_url", ""));
                // Also loaded without album_song, as for a single: only its songs list stays empty.
                songInfo.setLoadComplete(true);
            } catch (JSONException e) {
                // Only the JSONObject constructor above throws JSONException, since the opt
                // getters return defaults, so reaching here means the input was not a JSON object.
                LogFactory.get().e(SongInfoParser.class, "Parsing error", e);
            }
        }
        System.gc();
        return songInfo;
    }
}
