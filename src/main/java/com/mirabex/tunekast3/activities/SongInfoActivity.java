/*
 * Loads a song's details from the URL passed as "nxt_scrn_url" and fills the page. It then starts
 * two follow-up loads from the result: the cover drawable through the shared AtlasCache, and the
 * lyrics text from the lyrics URL. A loading indicator covers the page until the first request
 * ends either way. The cache is activated in onResume and its pending loads are cancelled in
 * onPause, so cover loads stop while the page is hidden.
 */
package com.mirabex.tunekast3.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.Lyrics;
import com.mirabex.tunekast3.models.SongInfo;
import com.mirabex.tunekast3.utils.DataCallback;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.SocketTimeoutException;

import roboguice.inject.InjectView;

/**
 * A song's page: the song info at "nxt_scrn_url" (its lines, cover, album songs and review) and,
 * when it names one, the lyrics at its lyrics URL.
 */
public class SongInfoActivity extends BaseAdActivity {

	@InjectView(R.id.header_title_textview)
	private TextView titleTextView;
	@InjectView(R.id.header_back_button)
	private View backButton;
	@InjectView(R.id.indicator_image_layout)
	private View indicatorImageLayout;
	@InjectView(R.id.indicator_image_view)
	private ImageView indicatorImageView;
	@InjectView(R.id.song_info_cover)
	private ImageView coverImageView;
	@InjectView(R.id.song_info_line1)
	private TextView line1TextView;
	@InjectView(R.id.song_info_line2)
	private TextView line2TextView;
	@InjectView(R.id.song_info_line3)
	private TextView line3TextView;
	@InjectView(R.id.song_info_songs)
	private TextView songsTextView;
	@InjectView(R.id.song_info_review)
	private TextView reviewTextView;
	@InjectView(R.id.song_info_lyrics)
	private TextView lyricsTextView;

	@Inject
	@Named("current_master")
	private AtlasCache atlasCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_info);

		titleTextView.setText(R.string.song_info_title);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Timeouts are passed on to onError, so both kinds of failure log, remove the indicator
		// and show a connection error toast. On success the indicator is removed before the views
		// are filled.
		showIndicator(indicatorImageView);
		mirabexHttpUtils.getSongInfo(getIntent().getStringExtra("nxt_scrn_url"), handlerWrapper, new DataCallback<SongInfo>() {
			@Override
			public void onReady(SongInfo data) {
				hideLoading();
				showSongInfo(data);
			}

			@Override
			public void onTimeout(SocketTimeoutException e) {
				onError(e);
			}

			@Override
			public void onError(Exception e) {
				LogFactory.get().e(SongInfoActivity.class, "Fail to load song info", e);
				hideLoading();
				Toast.makeText(SongInfoActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Stops the indicator animation and also hides its surrounding layout, so the content below
	 * becomes visible.
	 */
	private void hideLoading() {
		hideIndicator(indicatorImageView);
		indicatorImageLayout.setVisibility(View.GONE);
	}

	private void showSongInfo(SongInfo songInfo) {
		line1TextView.setText(songInfo.getLine1());
		line2TextView.setText(songInfo.getLine2());
		line3TextView.setText(songInfo.getLine3());
		// Album songs are shown one per line; for example, ["Intro", "Outro"] becomes
		// "Intro\nOutro".
		songsTextView.setText(TextUtils.join("\n", songInfo.getSongs()));
		reviewTextView.setText(songInfo.getAlbumReview());

		// The cover is requested only when the song names one. A null drawable from the cache
		// leaves the cover view unchanged.
		if (!TextUtils.isEmpty(songInfo.getCoverArt())) {
			atlasCache.loadOrGetDrawable(songInfo.getCoverArt(), null, null, null, null, false, null,
					new AtlasCache.LoadDrawableCallback() {
						@Override
						public void loaded(Drawable drawable, Object context) {
							if (drawable != null) {
								coverImageView.setImageDrawable(drawable);
							}
						}
					}, handlerWrapper.getHandler());
		}

		// Lyrics load only after the song info arrives, because their URL comes from it. A failed
		// lyrics load is only logged, and the lyrics view keeps its previous text.
		if (!TextUtils.isEmpty(songInfo.getLyricsUrl())) {
			mirabexHttpUtils.getLyrics(songInfo.getLyricsUrl(), handlerWrapper, new DataCallback<Lyrics>() {
				@Override
				public void onReady(Lyrics data) {
					lyricsTextView.setText(lyricsText(data));
				}

				@Override
				public void onTimeout(SocketTimeoutException e) {
					onError(e);
				}

				@Override
				public void onError(Exception e) {
					LogFactory.get().e(SongInfoActivity.class, "Fail to load lyrics", e);
				}
			});
		}
	}

	/**
	 * The lyrics are the "lyrics" text of the lyrics JSON; empty when there is none.
	 */
	private static String lyricsText(Lyrics lyrics) {
		if (lyrics == null || TextUtils.isEmpty(lyrics.getJsonData())) {
			return "";
		}
		try {
			// Any JSON text is accepted: {"lyrics":"la la"} gives "la la", {} gives "", and
			// malformed JSON falls into the catch and also gives "".
			return new JSONObject(lyrics.getJsonData()).optString("lyrics", "");
		} catch (JSONException e) {
			return "";
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		atlasCache.activate();
	}

	@Override
	protected void onPause() {
		// Pending cover loads are cancelled before the base class pauses. onResume activates the
		// cache again, so loads can start when the page returns.
		atlasCache.cancelAll();
		super.onPause();
	}
}
