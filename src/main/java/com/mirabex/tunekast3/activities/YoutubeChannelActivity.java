/*
 * Loads a channel description from the "nxt_scrn_url" extra and lists its videos by title and
 * description. The clicked one opens in YoutubeEpisodeActivity with the ad video flag set. The
 * videos list is shared with the ArrayAdapter, so showChannel refills it in place and then
 * notifies the adapter. The developer key from the channel is written to preferences on each
 * successful load, and loadYoutubeDeveloperKey lets other code read it back without this screen
 * being open.
 */
package com.mirabex.tunekast3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.YoutubeChannel;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * A YouTube channel's videos, from the channel JSON at "nxt_scrn_url": its "developer_key", kept
 * for the player, and its "items", each with "video_id", "title" and "description". A video opens
 * in the YouTube player.
 */
public class YoutubeChannelActivity extends BaseActivity {

	public static final String SHARED_YOUTUBE_DEVELOPER_KEY = "SHARED_YOUTUBE_DEVELOPER_KEY";

	@InjectView(R.id.header_title_textview)
	private TextView titleTextView;
	@InjectView(R.id.header_back_button)
	private View backButton;
	@InjectView(R.id.indicator_image_layout)
	private View indicatorImageLayout;
	@InjectView(R.id.indicator_image_view)
	private ImageView indicatorImageView;
	@InjectView(R.id.youtube_channel_listview)
	private ListView listView;


	/**
	 * Backing list of the adapter. Each element is one raw item object from the channel JSON, so
	 * rows and clicks read their fields from it directly.
	 */
	private List<JSONObject> videos = new ArrayList<JSONObject>();
	private ArrayAdapter<JSONObject> adapter;

	/**
	 * The key of the last channel loaded, or null before any.
	 */
	public static String loadYoutubeDeveloperKey(Context context) {
		// Reads the default shared preferences. Returns null when no channel has stored a key, or
		// when the last one had none.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(SHARED_YOUTUBE_DEVELOPER_KEY, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube_channel);

		titleTextView.setText(getIntent().getStringExtra("nxt_scrn_title"));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new ArrayAdapter<JSONObject>(this, R.layout.podcast_episode, videos) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled row when the list offers one and inflates the podcast
				// episode row layout otherwise. A missing "title" or "description" shows as empty
				// text.
				View row = convertView;
				if (row == null) {
					row = getLayoutInflater().inflate(R.layout.podcast_episode, null);
				}
				JSONObject video = getItem(position);
				((TextView) row.findViewById(R.id.podcast_episode_title_textview)).setText(video.optString("title"));
				((TextView) row.findViewById(R.id.podcast_episode_desc_textview)).setText(video.optString("description"));
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The clicked position indexes straight into videos, which matches the rows
				// because the adapter is built over the same list. A missing "video_id" gives "".
				intent.putExtra("EXTRA_VIDEO_ID", videos.get(position).optString("video_id"));
				intent.putExtra(YoutubeEpisodeActivity.EXTRA_NEED_TO_SHOW_AD_VIDEO, true);
				intent.setClass(YoutubeChannelActivity.this, YoutubeEpisodeActivity.class);
				intent.setPackage(getPackageName());
				MirabexAppUtils.openActivity(YoutubeChannelActivity.this, YoutubeEpisodeActivity.class, intent);
			}
		});

		showIndicator(indicatorImageView);
		// A timeout is passed to onError, which logs, hides the indicator and shows a connection
		// error toast.
		mirabexHttpUtils.getYoutubeChannel(getIntent().getStringExtra("nxt_scrn_url"), handlerWrapper,
				new DataCallback<YoutubeChannel>() {
					@Override
					public void onReady(YoutubeChannel data) {
						hideLoading();
						showChannel(data);
					}

					@Override
					public void onTimeout(SocketTimeoutException e) {
						onError(e);
					}

					@Override
					public void onError(Exception e) {
						LogFactory.get().e(YoutubeChannelActivity.class, "Fail to load channel", e);
						hideLoading();
						Toast.makeText(YoutubeChannelActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
					}
				});
	}

	private void hideLoading() {
		hideIndicator(indicatorImageView);
		indicatorImageLayout.setVisibility(View.GONE);
	}

	private void showChannel(YoutubeChannel channel) {
		// Cleared first so a reload never appends to old entries. A null or incomplete channel
		// shows an error and adds nothing.
		videos.clear();
		if (channel == null || !channel.getLoadComplete()) {
			Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
			return;
		}
		try {
			JSONObject json = new JSONObject(channel.getJsonData());
			// A missing "developer_key" gives null, and putting null removes the stored key, so a
			// channel without a key clears the one a previous channel left.
			preferences.edit().putString(SHARED_YOUTUBE_DEVELOPER_KEY, json.optString("developer_key", null)).commit();
			JSONArray items = json.optJSONArray("items");
			// The null check in the loop condition makes a channel without "items" list nothing.
			// If one item is not an object, the exception stops the loop, and the items already
			// added stay listed.
			for (int i = 0; items != null && i < items.length(); i++) {
				videos.add(items.getJSONObject(i));
			}
		} catch (JSONException e) {
			LogFactory.get().e(YoutubeChannelActivity.class, "Bad channel data", e);
		}
		// Runs after success and also after a JSON error, so whatever was parsed is shown.
		adapter.notifyDataSetChanged();
	}
}
