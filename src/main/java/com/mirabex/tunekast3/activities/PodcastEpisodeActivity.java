/*
 * Shows one podcast's episodes as a paged list, fetched from nextScreenUrl. nextScreenUrl comes
 * from the launching intent in onLoad, or from preferences in onRestore. The first response
 * becomes podcastEpisode, which fills the header, the list and the ad properties. The list ends in
 * a hidden extra row; when that row is drawn, loadNext fetches the following page and merges it
 * into the same podcastEpisode. Tapping a row opens a video player or an episode screen. onSave
 * and onRestore persist nextScreenUrl and podcastEpisode, so a recreated screen can rebuild from
 * them.
 */
package com.mirabex.tunekast3.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admarvel.android.ads.AdMarvelView;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.Episode;
import com.mirabex.tunekast3.models.PodcastEpisode;
import com.mirabex.tunekast3.models.PodcastItem;
import com.mirabex.tunekast3.parsers.DownloadItemParser;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.GoogleAnalytics;
import com.mirabex.tunekast3.verticalui.VerticalViewAdapter;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * List of podcast's episodes
 */
public class PodcastEpisodeActivity extends BaseAdActivity {

	/**
	 * Key used both as an intent extra (read in onLoad) and as a preferences key (written in
	 * onSave, read in onRestore).
	 */
	public static final String SHARED_NEXT_SCREEN_URL = "SHARED_NEXT_SCREEN_URL";
	// Title (header)
	@InjectView(R.id.header_title_textview)
	private TextView titleTextView;
	// Title (WAIT dialog)
	@InjectView(R.id.podcast_episode_titlebar_textview)
	private TextView titleEpisodeTextView;
	/**
	 * Header and wait-dialog title for audio lists; videoTitle is used instead when isVideo is
	 * true.
	 */
	@InjectResource(R.string.podcast_episodes)
	private String podcastTitle;
	// or Video episodes title
	@InjectResource(R.string.video_episodes)
	private String videoTitle;

	// Back button (header)
	@InjectView(R.id.header_back_button_area)
	private View buttonArea;
	@InjectView(R.id.header_back_button)
	private Button headerBackButton;

	// Podcast
	@InjectView(R.id.podcast_episode_layout)
	private ViewGroup podcastEpisodeLayout;
	@InjectView(R.id.podcast_episode_listview)
	private ListView podcastEpisodeListView;
	@InjectView(R.id.podcast_imageview)
	private ImageView podcastImageView;
	@InjectView(R.id.podcast_name_textview)
	private TextView podcastNameTextView;
	@InjectView(R.id.podcast_title_textview)
	private TextView podcastTitleTextView;
	@InjectView(R.id.podcast_desc_textview)
	private TextView podcastDescTextView;
	/**
	 * Holds every page loaded so far, since loadNext appends later pages into it. It is null until
	 * the first fetch succeeds, unless onRestore filled it.
	 */
	private PodcastEpisode podcastEpisode;
	/**
	 * URL of the first page; when empty, initializePodcastEpisodes sends no request.
	 */
	private String nextScreenUrl;
	// True while a request for the next page is running
	private boolean isLoadingNext = false;
	
	// Indicator (WAIT dialog)
	@InjectView(R.id.indicator_image_layout)
	private View indicatorImageLayout;
	@InjectView(R.id.indicator_image_view)
	private ImageView indicatorImageView;

	// AdMarvel
	@InjectView(R.id.admarvel_container)
	private RelativeLayout adMarvelConteiner;
	@InjectView(R.id.admarvel_view)
	private AdMarvelView adMarvelView;

	// Atlas cache (for podcasts images)
	@Inject
	@Named("podcasts_playlist")
	private AtlasCache podcastAtlasCache;

	// Podcast's title
	private String podcastAdditonalDescription;
	/**
	 * Chooses header titles and decides whether a tapped episode opens VideoActivity or
	 * EpisodeActivity.
	 */
	private boolean isVideo = false;

	/**
	 * Built once the first page arrives; loadNext calls notifyDataSetChanged on it, which assumes
	 * it already exists.
	 */
	private ArrayAdapter<Episode> listAdapter;
	
	@Inject
	private ParserFactory parserFactory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A saved state with empty backups cannot be rebuilt: the else branch below would
		// dereference a null podcastEpisode, so the screen closes instead.
		if (savedInstanceState != null && (storageDAO.hasEmptyRestore(PodcastItem.class) 
				|| storageDAO.hasEmptyRestore(PodcastEpisode.class))) {
			finish();
			return;
		}
		
		setContentView(R.layout.podcast_episode_activity);

		if (savedInstanceState == null) {
			// Initializing additional description of individual episodes
			// pulled through the list of episodes along with the episode data.
			podcastAdditonalDescription = getIntent().getStringExtra("EXTRA_PODCAST_ADDITONAL_DESCRIPTION");
			// Get info about type of content in list - audio or video
			isVideo = getIntent().getBooleanExtra("isVideo", false);
		} else {
			// On recreation, the name and type come from the restored podcastEpisode rather than
			// the intent, because onReady stored them there.
			podcastAdditonalDescription = podcastEpisode.getName();
			isVideo = podcastEpisode.isVideo();
		}

		// Set header title depends of content type
		if (isVideo) {
			// Video
			titleTextView.setText(videoTitle);
			// WAIT dialog
			titleEpisodeTextView.setText(videoTitle);
		} else {
			// Audio
			titleTextView.setText(podcastTitle);
			// WAIT dialog
			titleEpisodeTextView.setText(podcastTitle);
		}

		// Starting indicator for waiting first-used data(episodes)
		showIndicator(indicatorImageView);
		// The wait layout stays visible until the first request succeeds or fails.
		indicatorImageLayout.setVisibility(View.VISIBLE);

		makeTransparentListOnMotorola(podcastEpisodeListView);

		headerBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		expandTouchArea(buttonArea, headerBackButton);

		// Starts the first-page request; the list, header and ad banner are filled only in its
		// onReady.
		initializePodcastEpisodes();

		initializeAdBanner();
	}
	
	@Override
	protected ViewGroup getAdBannerContainer() {
		return adMarvelConteiner;
	}

	@Override
	protected AdMarvelView getAdMarvelView() {
		return adMarvelView;
	}


	@Override
	protected AdRequestProperties createAdBannerProperties() {
		AdRequestProperties adRequestProperties;
		// Once a page has loaded, the banner uses the ad fields sent with the episode list;
		// loadNext keeps several of them current for later pages.
		if (podcastEpisode != null) {
			adRequestProperties = new AdRequestProperties();
            adRequestProperties.setAdParameters(podcastEpisode.getAdListParameters());
            adRequestProperties.setHeightFromString(podcastEpisode.getAdListHeight());
            adRequestProperties.setWidthFromString(podcastEpisode.getAdListWidth());
            adRequestProperties.setPartnerId(podcastEpisode.getAdListPartnerId()); 
            adRequestProperties.setSiteId(podcastEpisode.getAdListSiteId());
            adRequestProperties.setPollTimeFromString(podcastEpisode.getAdListPollTime());
		} else {
			// Before the first response, the base class's default properties are used.
			adRequestProperties = super.createAdBannerProperties();
		}
		
		return adRequestProperties;
	}

	
	@Override
	protected void onLoad() {
		super.onLoad();
		// Fresh start: the first-page URL is passed in by the caller.
		nextScreenUrl = getIntent().getStringExtra(SHARED_NEXT_SCREEN_URL);
	}


	@Override
	protected void onSave() {
		super.onSave();
		// Uses commit, so the URL is written before the episode backup is made.
		preferences.edit().putString(SHARED_NEXT_SCREEN_URL, nextScreenUrl).commit();
		storageDAO.backupData(PodcastEpisode.class, podcastEpisode);
	}
	
	
	@Override
	protected void onRestore() {
		super.onRestore();
		// The empty default means no refetch happens when nothing was saved.
		nextScreenUrl = preferences.getString(SHARED_NEXT_SCREEN_URL, "");
		podcastEpisode = (PodcastEpisode) storageDAO.restoreData(PodcastEpisode.class);
	}


	private void initializePodcastEpisodes() {
		if (!TextUtils.isEmpty(nextScreenUrl)) {
			// Each successful call replaces podcastEpisode entirely, including one restored from
			// storage.
			mirabexHttpUtils.getPodcastEpisodes(nextScreenUrl,
					handlerWrapper, new DataCallback<PodcastEpisode>() {
						public void onTimeout(SocketTimeoutException e) {
							LogFactory.get().e(PlaylistActivity.class, "getPodcastEpisode - timeout exception", e);
							Toast.makeText(PodcastEpisodeActivity.this,
									R.string.connection_error, Toast.LENGTH_LONG)
									.show();
						}

						public void onReady(PodcastEpisode podcastsEpisode) {
							// The playlist candidates are cleared and rebuilt from this page, so
							// earlier lists do not linger.
							podcastEpisode = podcastsEpisode;

							audioServiceController.clearEpisodesPlaylistCandidate();
							audioServiceController.addEpisodesPlaylistCandidate(podcastsEpisode, podcastAdditonalDescription);

							// Name and type are stored on the model so they survive onSave and
							// onRestore; see the else branch in onCreate.
							podcastEpisode.setName(podcastAdditonalDescription);
							podcastEpisode.setVideo(isVideo);
							
							// Stop indicator because first-used data is
							// loaded
							hideIndicator(indicatorImageView);
							indicatorImageLayout.setVisibility(View.GONE);

							// Header first, then the list; both read the podcastEpisode just
							// assigned.
							initializePodcastEpisodesUi();
							// Filling the list of episodes
							initializeListView();
							// Ad Banner
							initializeAdBanner();
							// Ad properties can now come from podcastEpisode, so the banner is
							// started with the page's values.
							startAdBannerTimer(0, "loadEpisodes");

							GoogleAnalytics.sendScreenName(PodcastEpisodeActivity.this, podcastEpisode.getPageName());
						}

						// On failure the wait indicator is removed and the list is never built.
						public void onError(Exception e) {
							LogFactory.get().e(PodcastEpisodeActivity.class, e.getMessage());
							hideIndicator(indicatorImageView);
							indicatorImageLayout.setVisibility(View.GONE);
							Toast.makeText(PodcastEpisodeActivity.this,
									R.string.connection_error, Toast.LENGTH_LONG)
									.show();
						}
					});
		}
	}

	/**
	 * Throws if called before podcastEpisode is set; only the adapter calls it, and the adapter
	 * exists only after a page loads.
	 */
	private boolean isListEnd() {
		return podcastEpisode.isEol();
	}

	/**
	 * Fetches the next page only if one is announced and none is in flight. getView can call this
	 * many times for the same trailing row, and isLoadingNext stops duplicate requests.
	 */
	private void loadNext() {
		if (podcastEpisode != null
				&& !TextUtils.isEmpty(podcastEpisode.getNextListUrl())
				&& !isLoadingNext) {
			// Set before the request and cleared in every callback, so a failed page can be
			// retried the next time the trailing row is drawn.
			isLoadingNext = true;
			showIndicator(indicatorImageView);
			indicatorImageLayout.setVisibility(View.VISIBLE);

			mirabexHttpUtils.getPodcastEpisodes(
					podcastEpisode.getNextListUrl(),
					handlerWrapper, new DataCallback<PodcastEpisode>() {

						public void onTimeout(SocketTimeoutException e) {
							Log.e(PlaylistActivity.class.getSimpleName(),
									"getPodcast - timeout exception", e);
							isLoadingNext = false;
							Toast.makeText(PodcastEpisodeActivity.this,
									R.string.connection_error, Toast.LENGTH_LONG)
									.show();
						}

						public void onReady(PodcastEpisode podcastsEpisode) {
							// Merges the page: the new next URL and EOL flag replace the old ones,
							// and the episodes are appended to the existing list that backs the
							// adapter.
							podcastEpisode.setNextListUrl(podcastsEpisode
									.getNextListUrl());
							podcastEpisode.getEpisodes().addAll(podcastsEpisode.getEpisodes());
							podcastEpisode.setEol(podcastsEpisode.getEol());
							
							// Ad Banner
							podcastEpisode.setAdListPartnerId(podcastsEpisode.getAdListPartnerId());
		                    podcastEpisode.setAdListParameters(podcastsEpisode.getAdListParameters());
		                    podcastEpisode.setAdListSiteId(podcastsEpisode.getAdListSiteId());
		                    podcastEpisode.setAdListPollTime(podcastsEpisode.getAdListPollTime());
		                    // Cleared after the ad fields change, because createAdBannerProperties
		                    // builds its result from these fields.
		                    requestPropertiesCache = null;

							// Adds only the new page to the playlist candidates; earlier pages
							// were added already.
							audioServiceController.addEpisodesPlaylistCandidate(podcastsEpisode, podcastAdditonalDescription);
							isLoadingNext = false;
							// The appended episodes share the adapter's list, so a refresh is
							// enough to show them.
							listAdapter.notifyDataSetChanged();
							
							// Stop indicator
							hideIndicator(indicatorImageView);
							indicatorImageLayout.setVisibility(View.GONE);

						}

						public void onError(Exception e) {
							Log.e(PodcastActivity.class.getSimpleName(),
									String.valueOf(e.getMessage()));
							isLoadingNext = false;
							hideIndicator(indicatorImageView);
							indicatorImageLayout.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * The adapter wraps podcastEpisode's own episode list, so pages appended by loadNext appear
	 * without a new adapter.
	 */
	private void initializeListView() {
		listAdapter = new ArrayAdapter<Episode>(this,
				R.layout.podcast_episode, 0, podcastEpisode.getEpisodes()) {

			@Override
			public int getCount() {
				// to make progress item
				int count = super.getCount();
				// Adds one trailing placeholder row while more pages exist. Example: 20 episodes
				// with EOL false give 21 rows, and row 20 is the placeholder.
				if (!isListEnd()) {
					count++;
				}
				return count;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				if (row == null) {
					row = getLayoutInflater().inflate(
							R.layout.podcast_episode, null);
					VerticalViewAdapter.disableDrawingCaches(row);
				}

				// The placeholder is hidden and acts as the trigger for the next page whenever the
				// list scrolls far enough to draw it.
				if (position == getCount() - 1 && !isListEnd()) {
					row.setVisibility(View.GONE);
					loadNext();
				} else {
					row.setVisibility(View.VISIBLE);

					Episode episode = podcastEpisode.getEpisode(position);

				    TextView lineName = (TextView) row
				            .findViewById(R.id.podcast_episode_title_textview);
				    TextView lineDescription = (TextView) row
				            .findViewById(R.id.podcast_episode_desc_textview);
		
				    lineName.setText(episode.getEpisodeTitle());
				    lineDescription.setText(episode.getEpisodeDescription());
				}

				return row;
			}
		};

		podcastEpisodeListView.setScrollingCacheEnabled(false);
		podcastEpisodeListView.setAdapter(listAdapter);
		podcastEpisodeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A row opens a screen only when getEpisode returns an episode.
						final Episode episode = podcastEpisode.getEpisode(position);
						if (episode != null) {
                            final Intent activityIntent = new Intent();
							if (isVideo) {
		                        // Video episodes open the player directly on the episode's
		                        // next-screen URL and close it when playback finishes.
		                        activityIntent.putExtra("uri", episode.getNxtScrnUrl());
		                        activityIntent.putExtra("finish_on_completion", true);
                                activityIntent.setClass(PodcastEpisodeActivity.this, VideoActivity.class);
                                activityIntent.setPackage(getPackageName());
                                MirabexAppUtils.openActivity(PodcastEpisodeActivity.this, VideoActivity.class, activityIntent);
							} else {
								// Audio episodes are passed to EpisodeActivity as a DownloadItem
								// carrying podcast image, name and description data.
								DownloadItem downloadItem = new DownloadItem();
								downloadItem.setEpisode(episode);
								downloadItem.setPodcastImgUrl(podcastEpisode.getImgUrl());
								downloadItem.setPodcastImgMd5(podcastEpisode.getImgUrlMd5());
								downloadItem.setPodcastImgHeight(podcastEpisode.getImgHeight());
								downloadItem.setPodcastImgWidth(podcastEpisode.getImgWidth());
								downloadItem.setPodcastName(podcastEpisode.getPodcastName());
								String podcastDescription = podcastEpisode.getPodcastDescription();
								// The description falls back from the loaded podcast, to the
								// intent's EXTRA_PODCAST_DESCRIPTION, to an empty string.
								if (TextUtils.isEmpty(podcastDescription)) {
									podcastDescription = getIntent().getStringExtra("EXTRA_PODCAST_DESCRIPTION");
									if (TextUtils.isEmpty(podcastDescription)) {
										podcastDescription = "";
									}
								}
								downloadItem.setPodcastDescription(podcastDescription);
								downloadItem.setTrackName(podcastAdditonalDescription);
								
								// Tells EpisodeActivity that this item comes from the online list,
								// not from downloads.
								activityIntent.putExtra("EXTRA_USE_DOWNLOADS", false);
                                activityIntent.setClass(PodcastEpisodeActivity.this, EpisodeActivity.class);
                                DownloadItemParser parser = (DownloadItemParser) parserFactory.getParser(DownloadItem.class); 
                                // The item is sent as JSON text under the DownloadItem class's
                                // simple name, and EpisodeActivity must read it under that key.
                                String json = parser.serialize(downloadItem).toString();
								activityIntent.putExtra(DownloadItem.class.getSimpleName(), json);
                                MirabexAppUtils.openActivity(PodcastEpisodeActivity.this, EpisodeActivity.class, activityIntent);
							}
						}
					}
				});
	}

	private void initializePodcastEpisodesUi() {
		
		int width = (int) getResources().getDimension(R.dimen.podcast_image_width);
		// The cover is requested only when image URL, its MD5 and podcast name are all non-empty.
		// The size is a square, using the width dimension for both sides.
		if (!TextUtils.isEmpty(podcastEpisode.getImgUrl()) && !TextUtils.isEmpty(podcastEpisode.getImgUrlMd5()) && !TextUtils.isEmpty(podcastEpisode.getPodcastName())) {
			podcastAtlasCache.loadOrGetDrawable(podcastEpisode.getImgUrl(),
					URLEncoder.encode(podcastEpisode.getPodcastName()),
					podcastEpisode.getImgUrlMd5(),
					width,
					width,
					true,
					null,
					new AtlasCache.LoadDrawableCallback() {
						@Override
						public void loaded(Drawable result, Object param) {
							// A null result leaves the image view unchanged.
							if (result != null) {
								podcastImageView.setImageDrawable(result);
							}
						}
					}, handlerWrapper.getHandler());
		}

		podcastTitleTextView.setText(podcastEpisode.getPodcastName());
		podcastDescTextView.setText(podcastEpisode.getPodcastDescription());
		// The name view shows the additional description from the intent or from the restored
		// model, not the podcast name.
		podcastNameTextView.setText(podcastAdditonalDescription);

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		podcastAtlasCache.activate();
		// The adapter exists only once the first page has loaded; the refresh redraws rows when
		// the screen comes back.
		if (podcastEpisodeListView.getAdapter() != null) {
			((ArrayAdapter<?>) podcastEpisodeListView.getAdapter()).notifyDataSetChanged();
		}
		autoCloseController.startTimer();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Any key or touch input restarts the auto-close timer that onResume starts.
		autoCloseController.reset();
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		autoCloseController.reset();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onPause() {
		// Pending cover loads are cancelled before pausing; onResume reactivates the cache.
		podcastAtlasCache.cancelAll();
		super.onPause();
	}

}
