/*
 * Converts DownloadItem objects to and from JSON with one fixed set of keys on both sides, so a
 * serialised item parses back to the same field values. parse checks the text, builds a JSONObject
 * and hands it to parseJson, which fills the item field by field and builds the nested episode
 * through EpisodeParser. serialize writes the same keys and takes the episode JSON from the
 * episode itself.
 */
package com.mirabex.tunekast3.parsers;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.Episode;
import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadItemParser implements Parser<DownloadItem>, Serializer<DownloadItem, JSONObject> {

	public DownloadItemParser() {
	}

	/**
	 * Fills the given item in place; a null object leaves it untouched and not marked complete.
	 * Missing keys fall back to false, 0 or an empty string.
	 */
	public void parseJson(DownloadItem item, JSONObject jsonObject) {
		if (jsonObject != null) {
			JSONObject jsonEpisode = jsonObject.optJSONObject("episode");
			Episode episode = null;
			if (jsonEpisode != null) {
				episode = new Episode();
				episode.setJsonData(jsonEpisode.toString());
				EpisodeParser parser = new EpisodeParser();
				parser.parseJson(episode, jsonEpisode);
				episode.setLoadComplete(true);
			}
			// Runs even when there is no episode key, so any episode already on the item is
			// replaced by null.
			item.setEpisode(episode);
			item.setDownloadComplete(jsonObject.optBoolean("isDownloadComplete", false));
			item.setErrorCode(jsonObject.optInt("errorCode", 0));
			item.setFileMd5(jsonObject.optString("fileMd5", ""));
			item.setFilePath(jsonObject.optString("filePath", ""));
			item.setTotalBytes(jsonObject.optInt("totalBytes", 0));
			item.setDownloadedBytes(jsonObject.optInt("downloadedBytes", 0));
			item.setPodcastImgUrl(jsonObject.optString("podcastImgUrl", ""));
			item.setPodcastImgMd5(jsonObject.optString("podcastImgMd5", ""));
			item.setPodcastImgWidth(jsonObject.optString("podcastImgWidth", ""));
			item.setPodcastImgHeight(jsonObject
					.optString("podcastImgHeight", ""));
			// The name and description are stored under podcastLine1 and podcastLine2, matching
			// the keys that serialize writes.
			item.setPodcastName(jsonObject.optString("podcastLine1", ""));
			item.setPodcastDescription(jsonObject.optString("podcastLine2", ""));
			item.setTrackName(jsonObject.optString("trackName", ""));
			item.setLoadComplete(true);
		}
	}

	@Override
	public DownloadItem parse(String response) {
		DownloadItem item = new DownloadItem();
		JSONObject jsonObject = null;
		if (!TextUtils.isEmpty(response)) {
			try {
				jsonObject = new JSONObject(response);
				parseJson(item, jsonObject);
			} catch (JSONException e) {
				LogFactory.get().e(DownloadItemParser.class, "DownloadItem Parser error ", e);
			}
		} else {
			// Empty input returns a fresh item that parseJson never touched.
			LogFactory.get().e(DownloadItemParser.class, "DownloadItem Parser error: Input data is empty!");
		}
		System.gc();
		return item;
	}

	@Override
	public JSONObject serialize(DownloadItem item) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			// With no episode the key is left out, and parseJson then sets the episode to null
			// when the JSON is read back.
			if (item.getEpisode() != null) {
				JSONObject jsonEpisode = item.getEpisode().getJson();
				json.put("episode", jsonEpisode);
			}
			json.put("isDownloadComplete", item.isDownloadComplete());
			json.put("errorCode", item.getErrorCode());
			json.put("fileMd5", item.getFileMd5());
			json.put("filePath", item.getFilePath());
			json.put("totalBytes", item.getTotalBytes());
			json.put("downloadedBytes", item.getDownloadedBytes());
			json.put("podcastImgUrl", item.getPodcastImgUrl());
			json.put("podcastImgMd5", item.getPodcastImgMd5());
			json.put("podcastImgWidth", item.getPodcastImgWidth());
			json.put("podcastImgHeight", item.getPodcastImgHeight());
			json.put("podcastLine1", item.getPodcastName());
			json.put("podcastLine2", item.getPodcastDescription());
			json.put("trackName", item.getTrackName());
		} catch (JSONException e) {
			LogFactory.get().e(DownloadItemParser.class, "Fail to serialize to json. DownloadItem : " + item);
			// Callers get null rather than a half-filled object when any put fails.
			json = null;
		}
		return json;
	};

}
