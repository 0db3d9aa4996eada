/*
 * Turns a broadcast carrying an action type and URL into navigation inside the app. onReceive
 * posts all work to the UI thread of the activity given at construction, reads the extras, and
 * dispatches on action_type: the web types go through one shared UriContentController, "web3" may
 * fall back to the browser, "external" uses ACTION_VIEW, and the others start song info, audio
 * episode or video activities. The controller is built once and reconfigured by each web branch
 * just before resloverUrl, so a branch that does not reset a setting inherits it from the previous
 * broadcast. A broadcast without both action_type and action_url does nothing.
 */
package com.mirabex.tunekast3.activities.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mirabex.tunekast3.activities.EpisodeActivity;
import com.mirabex.tunekast3.activities.SongInfoActivity;
import com.mirabex.tunekast3.activities.VideoActivity;
import com.mirabex.tunekast3.activities.WebContentActivity;
import com.mirabex.tunekast3.activities.WebControlsActivity;
import com.mirabex.tunekast3.activities.WebInfoActivity;
import com.mirabex.tunekast3.activities.YoutubeEpisodeActivity;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.Episode;
import com.mirabex.tunekast3.parsers.DownloadItemParser;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.DownloadsAudioIdGenerator;
import com.axhive.utils.StringUtils;

/**
 * Helper class to handle broadcast from sliders or local info boards.
 *
 */
public class SliderOrCurrentMasterBroadcastReceiver extends BroadcastReceiver {
	// Activity to run action on ui thread
	private Activity activity;
	// Content controller
	private UriContentController uriController;
	
	/**
	 * The activity serves both as the thread to post onto and as the context for every launch; the
	 * controller starts targeting WebControlsActivity with the "content_url" extra key, which the
	 * web branches later overwrite.
	 */
	public SliderOrCurrentMasterBroadcastReceiver(Activity activity) {
		this.activity = activity;
		// Create content controller
		uriController = new UriContentController(true, true, false, WebControlsActivity.class,
				"content_url", null, null);
	}
	
	/**
	 * The context argument is not used; every launch uses the stored activity instead, so the
	 * activity must still be alive when the posted Runnable runs.
	 */
	@Override
	public void onReceive(final Context context, final Intent localAntent) {
		// Run action on ui thread
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Process action
				final String actionType = localAntent.getStringExtra("action_type");
				String actionUrl = localAntent.getStringExtra("action_url");
				String line_name = localAntent.getStringExtra("line1");
				// Missing or empty display extras are normalised to "" so the Episode and
				// DownloadItem setters below never receive null.
				if (StringUtils.isEmpty(line_name)) {
					line_name = "";
				}
				String line_additionalName = localAntent.getStringExtra("LINE_ADDITONAL_NAME");
				if (StringUtils.isEmpty(line_additionalName)) {
					line_additionalName = "";
				}
				String line_additionalDescription = localAntent.getStringExtra("LINE_ADDITONAL_DESCRIPTION");
				if (StringUtils.isEmpty(line_additionalDescription)) {
					line_additionalDescription = "";
				}
				String line_description = localAntent.getStringExtra("line2");
				if (StringUtils.isEmpty(line_description)) {
					line_description = "";
				}
				String imageUrl = localAntent.getStringExtra("img_url");
				if (StringUtils.isEmpty(imageUrl)) {
					imageUrl = "";
				}
				String imageMd5 = localAntent.getStringExtra("img_md5");
				if (StringUtils.isEmpty(imageMd5)) {
					imageMd5 = "";
				}
				
				// Both the type and the URL are required; an unrecognised type matches no branch
				// below (comparisons are case-sensitive) and is silently ignored.
				if (StringUtils.isNotEmpty(actionType) && StringUtils.isNotEmpty(actionUrl)) {
					// Perform action
					Intent intent = new Intent();
					
					if (actionType.equals("web")) {
						// Open in web info activity
						uriController.resloverHttp(true)
							.webActiviy(WebInfoActivity.class, "content_url");
						// Run action
						uriController.resloverUrl(actionUrl, activity);
					} else if (actionType.equals("web1") ||
							actionType.equals("webview")) {
						// Open in web controls activity
						uriController.resloverHttp(true)
							.webActiviy(WebControlsActivity.class, "content_url");
						// Run action
						uriController.resloverUrl(actionUrl, activity);
						
					} else if (actionType.equals("web2")) {
						// Open in web content activity with a title
						uriController.resloverHttp(true)
							.setWebActiviy(
								WebContentActivity.class, 
								"content_url", 
								"content_title",
								line_description
							);
						// Run action
						uriController.resloverUrl(actionUrl, activity);
						
					} else if (actionType.equals("web3")) {
						// For "web3" the controller gets first chance at the URL; only when
						// resloverUrl returns false is it handed to the external browser.
						uriController.resloverHttp(false);
						// Run action
						if (!uriController.resloverUrl(actionUrl, activity)) {
							// Need to open external browser
							if (!actionUrl.startsWith("http://") 
									&& !actionUrl.startsWith("https://")) {
								actionUrl = "http://" + actionUrl;
							}
							MirabexAppUtils.openBrowser(activity, actionUrl);
						}
						
					} else if (actionType.equals("normal") ||
							actionType.equals("song_info")) {
						// Run song info activity 
						intent.putExtra("nxt_scrn_url", actionUrl);
						intent.setClass(activity, SongInfoActivity.class);
						intent.setPackage(activity.getPackageName());
						// Run activity
						MirabexAppUtils.openActivity(activity, SongInfoActivity.class, intent);
						
					} else if (actionType.equals("external")) {
						// Run action
						intent.setAction(android.content.Intent.ACTION_VIEW);
						// The URL is handed to whichever app can view it; startActivity is called
						// directly here rather than through MirabexAppUtils.openActivity.
						intent.setData(Uri.parse(actionUrl));
						// Start activity
						activity.startActivity(intent);
						
					} else if (actionType.equals("audio") ||
							actionType.equals("play_audio")) {
						// Start audio activity with item
						final Episode item = new Episode();
						// The audio URL becomes the episode's stream, and line1/line2 become its
						// title and description.
						item.setEpisodeTitle(line_name);
						item.setEpisodeDescription(line_description);
						item.setAudioUrl(actionUrl);
						// An explicit item_id extra wins; otherwise the ID is produced by
						// DownloadsAudioIdGenerator from the audio URL.
						String itemId = localAntent.getStringExtra("item_id");
						if (TextUtils.isEmpty(itemId)) {
							// Generate audio ID
							itemId = DownloadsAudioIdGenerator.generateIdFrom(actionUrl);
						}
						// Set audio ID
						item.setId(itemId);
						// Set intent params
						intent.setClass(activity, EpisodeActivity.class);
						intent.setPackage(activity.getPackageName());
						// The episode travels inside a DownloadItem wrapper whose podcast fields
						// come from the image and "additional" extras; image size and track name
						// are set to "" rather than left unset.
						DownloadItem downloadItem = new DownloadItem();
						// Fill episode 
						downloadItem.setEpisode(item);
						downloadItem.setPodcastImgUrl(imageUrl);
						downloadItem.setPodcastImgMd5(imageMd5);
						downloadItem.setPodcastImgHeight("");
						downloadItem.setPodcastImgWidth("");
						downloadItem.setPodcastName(line_additionalName);
						downloadItem.setPodcastDescription(line_additionalDescription);
						downloadItem.setTrackName("");
						// EXTRA_USE_DOWNLOADS is passed as false for episodes opened from a
						// broadcast.
						intent.putExtra("EXTRA_USE_DOWNLOADS", false);
						DownloadItemParser downloadItemParser = new DownloadItemParser();
						String downloadItemJson = downloadItemParser.serialize(downloadItem).toString();
						// The item is passed as a JSON string under the key "DownloadItem", the
						// class's simple name.
						intent.putExtra(DownloadItem.class.getSimpleName(), downloadItemJson);
						// Run activity
						MirabexAppUtils.openActivity(activity, EpisodeActivity.class, intent);
						
					} else if (actionType.equals("video")) {
						// Play video
						intent.putExtra("uri", actionUrl);
						// The video URL goes in the "uri" extra along with "finish_on_completion"
						// set to true.
						intent.putExtra("finish_on_completion", true);
						// Set intent params
						intent.setClass(activity, VideoActivity.class);
						intent.setPackage(activity.getPackageName());
						// Run activity
						MirabexAppUtils.openActivity(activity, EpisodeActivity.class, intent);
						
					} else if (actionType.equals("video_episode")) {
						// Play video episode
						String videoId = localAntent.getStringExtra("action_guid");
						// Set intent params
						intent.putExtra("EXTRA_VIDEO_ID", videoId);
						// The action_guid extra is passed on as the video ID as-is, null if the
						// broadcast omitted it.
						intent.putExtra("EXTRA_NEED_TO_SHOW_AD_VIDEO", true);
						intent.setClass(activity, YoutubeEpisodeActivity.class);
						intent.setPackage(activity.getPackageName());
						// Run activity
						MirabexAppUtils.openActivity(activity, YoutubeEpisodeActivity.class, intent);
					}
				}
			}
		});
	}
}
