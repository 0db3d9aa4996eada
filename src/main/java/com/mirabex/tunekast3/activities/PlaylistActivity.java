/*
 * Loads a playlist from the intent's url and lists its songs, three rows per playlist cell, with
 * cover art loaded through the atlas cache. An indicator shows until the load succeeds or fails.
 * Success fills the adapter's backing list, reports the page name, and starts the banner from the
 * playlist's own ad fields. Tapping a song that has a next screen url opens SongInfoActivity with
 * that url.
 */
package com.mirabex.tunekast3.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.admarvel.android.ads.AdMarvelView;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.Playlist;
import com.mirabex.tunekast3.models.PlaylistCell;
import com.mirabex.tunekast3.models.PlaylistItem;
import com.mirabex.tunekast3.test.TestPoint;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.GoogleAnalytics;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * The station's playlist (recently or most played) at "nxt_scrn_url", titled "nxt_scrn_title".
 * A song with a next screen opens its song info.
 */
public class PlaylistActivity extends BaseAdActivity {

	@InjectView(R.id.header_title_textview)
	private TextView titleTextView;
	@InjectView(R.id.header_back_button)
	private View backButton;
	@InjectView(R.id.indicator_image_layout)
	private View indicatorImageLayout;
	@InjectView(R.id.indicator_image_view)
	private ImageView indicatorImageView;
	@InjectView(R.id.playlist_listview)
	private ListView listView;
	@InjectView(R.id.admarvel_container)
	private ViewGroup adMarvelContainer;
	@InjectView(R.id.admarvel_view)
	private AdMarvelView adMarvelView;

	/**
	 * The cache bound as "podcasts_playlist"; activated on resume and cancelled on pause.
	 */
	@Inject
	@Named("podcasts_playlist")
	private AtlasCache atlasCache;

	/**
	 * Null until the first successful load; createAdBannerProperties returns null until then.
	 */
	private Playlist playlist;
	/**
	 * Backing list of the adapter. It is refilled in onReady, followed by notifyDataSetChanged,
	 * and the click listener reads it by position.
	 */
	private List<PlaylistItem> items = new ArrayList<PlaylistItem>();
	private ArrayAdapter<PlaylistItem> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_activity);

		titleTextView.setText(getIntent().getStringExtra("nxt_scrn_title"));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// getView reuses convertView but rebinds all three lines and the cover each time, so a
		// recycled row never keeps another song's text.
		adapter = new ArrayAdapter<PlaylistItem>(this, R.layout.playlist_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				if (row == null) {
					row = getLayoutInflater().inflate(R.layout.playlist_item, null);
				}
				PlaylistItem item = getItem(position);
				((TextView) row.findViewById(R.id.playlist_item_line1)).setText(item.getLine1());
				((TextView) row.findViewById(R.id.playlist_item_line2)).setText(item.getLine2());
				((TextView) row.findViewById(R.id.playlist_item_line3)).setText(item.getLine3());
				final ImageView cover = (ImageView) row.findViewById(R.id.playlist_item_cover);
				// Cleared first, so a recycled row shows no old cover while the new one loads. The
				// row is tagged with its item, so a late callback can tell whether the row still
				// shows that song.
				cover.setImageDrawable(null);
				cover.setTag(item);
				final PlaylistItem boundItem = item;
				if (!TextUtils.isEmpty(item.getCoverArt())) {
					// Only non-empty cover urls are loaded; the handler is passed along for the
					// callback.
					atlasCache.loadOrGetDrawable(item.getCoverArt(), null, null, null, null, true, null,
							new AtlasCache.LoadDrawableCallback() {
								@Override
								public void loaded(Drawable drawable, Object context) {
									// A recycled row shows another song by now.
									if (drawable != null && cover.getTag() == boundItem) {
										cover.setImageDrawable(drawable);
									}
								}
							}, handlerWrapper.getHandler());
				}
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes the same list the adapter shows, so position matches the tapped row.
				PlaylistItem item = items.get(position);
				// Songs without a next screen url do nothing when tapped.
				if (!TextUtils.isEmpty(item.getNextScreenUrl())) {
					Intent intent = new Intent();
					intent.putExtra("nxt_scrn_url", item.getNextScreenUrl());
					intent.setClass(PlaylistActivity.this, SongInfoActivity.class);
					intent.setPackage(getPackageName());
					MirabexAppUtils.openActivity(PlaylistActivity.this, SongInfoActivity.class, intent);
				}
			}
		});

		loadPlaylist();
	}

	private void loadPlaylist() {
		showIndicator(indicatorImageView);
		// The intent's url passes through testingHelper before the request is made with it.
		String url = testingHelper.prepareTestData(5200, getIntent().getStringExtra("nxt_scrn_url"), this);
		mirabexHttpUtils.getPlaylist(url, handlerWrapper, new DataCallback<Playlist>() {
			@Override
			public void onReady(Playlist data) {
				testingHelper.test(TestPoint.TestPlaylist.ACTIVITY_LOAD_COMPLETE, PlaylistActivity.this, data);
				hideLoading();
				playlist = data;
				// Clearing first makes a reload replace the list rather than append to it. Each
				// cell then adds its first, second and third item in order, so a playlist of 4
				// cells gives 12 rows.
				items.clear();
				for (PlaylistCell cell : data.getPlaylistItems()) {
					items.add(cell.getFirstPlaylistItem());
					items.add(cell.getSecondPlaylistItem());
					items.add(cell.getThirdPlaylistItem());
				}
				adapter.notifyDataSetChanged();
				GoogleAnalytics.sendScreenName(PlaylistActivity.this, data.getPageName());
				// Clears the cached request properties before the banner is initialized, now that
				// playlist, which createAdBannerProperties reads, is set. The timer is then
				// started with 0.
				requestPropertiesCache = null;
				initializeAdBanner();
				startAdBannerTimer(0, "loadPlaylist");
			}

			@Override
			public void onTimeout(SocketTimeoutException e) {
				testingHelper.test(TestPoint.TestPlaylist.ACTIVITY_LOAD_TIMEOUT, PlaylistActivity.this, e);
				// Timeouts and other errors end the same way: logged, the indicator hidden, and a
				// long connection error toast. The list keeps what it had.
				showError(e);
			}

			@Override
			public void onError(Exception e) {
				testingHelper.test(TestPoint.TestPlaylist.ACTIVITY_LOAD_ERROR, PlaylistActivity.this, e);
				showError(e);
			}
		});
	}

	private void showError(Exception e) {
		LogFactory.get().e(PlaylistActivity.class, "Fail to load playlist", e);
		hideLoading();
		Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
	}

	private void hideLoading() {
		hideIndicator(indicatorImageView);
		// Hides the indicator's whole layout as well as the indicator itself.
		indicatorImageLayout.setVisibility(View.GONE);
	}

	/**
	 * The banner is the playlist's list ad, once the playlist has loaded.
	 */
	@Override
	protected AdRequestProperties createAdBannerProperties() {
		if (playlist == null) {
			return null;
		}
		// Each call builds new properties from the playlist's list ad fields. Width, height and
		// poll time arrive as strings and are handed to the setters that take strings.
		AdRequestProperties properties = new AdRequestProperties();
		properties.setAdParameters(playlist.getAdListParameters());
		properties.setWidthFromString(playlist.getAdListWidth());
		properties.setHeightFromString(playlist.getAdListHeight());
		properties.setPartnerId(playlist.getAdListPartnerId());
		properties.setSiteId(playlist.getAdListSiteId());
		properties.setPollTimeFromString(playlist.getAdListPollTime());
		return properties;
	}

	@Override
	protected ViewGroup getAdBannerContainer() {
		return adMarvelContainer;
	}

	@Override
	protected AdMarvelView getAdMarvelView() {
		return adMarvelView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		atlasCache.activate();
	}

	@Override
	protected void onPause() {
		// Pending cover loads are cancelled while the screen is away; onResume activates the cache
		// again.
		atlasCache.cancelAll();
		super.onPause();
	}
}
