/*
 * Shows a paged list of podcast items loaded from a URL or from a search query, with an ad banner
 * above it. loadPodcasts and searchPodcasts each take a new id from requestCounter and start an
 * HTTP request whose PodcastListItemProviderDataCallback acts only if that id is still the newest.
 * The callback then posts one of three runnables, which store the provider in lastLoadedPodcast
 * and feed it to PodcastListAdapter. The adapter reports a hidden trailing row while more pages
 * exist, and binding that row loads the next page. onCreate reads state and listAdapter, which
 * only onLoad or onRestore assign, so one of them must have run first; onSave persists the state
 * and the last provider for onRestore.
 */
package com.mirabex.tunekast3.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admarvel.android.ads.AdMarvelView;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.Podcast;
import com.mirabex.tunekast3.models.PodcastSearchResult;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.GoogleAnalytics;
import com.mirabex.tunekast3.verticalui.VerticalViewAdapter;
import com.mirabex.tunekast3.views.AutoEllipsizedTextView;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.cache.atlas.AtlasCache.LoadDrawableCallback;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.axhive.utils.StringUtils;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

/**
 * Supplies the base ad activity with its banner view, container and request properties through the
 * three overrides further down.
 */
public class PodcastActivity extends BaseAdActivity {

	// TODO move to xml ---------------------
	public static final String EXTRA_PODCAST_DESCRIPTION = "EXTRA_PODCAST_DESCRIPTION";
	public static final String EXTRA_PODCAST_ADDITONAL_DESCRIPTION = "EXTRA_PODCAST_ADDITONAL_DESCRIPTION";
	// /TODO ------------------------

	protected static final int MAX_TRIES_COUNT = 3;

	/**
	 * One list row: gives the adapter its name, description, image URL and MD5, and on click fills
	 * the extras bundle and names the activity class to open, both depending on the video flag.
	 */
	public static interface PodcastListItem {
		public String listGetName();

		public String listGetImageUrl();

		public String listGetImageMd5();

		public String listGetDescription();

		public String listGetImageHeight();

		public String listGetImageWidth();

		public void setupBundle(ParserFactory parserFactory, Bundle bundle,
				boolean isVideo);

		public Class getActivityClass(boolean isVideo);
	}

	/**
	 * One loaded page: its items, whether it is the last page, the next page URL, ad properties
	 * and the screen name reported to analytics; loadNextRequestRunnable passes each further page
	 * to listCopy on the stored provider.
	 */
	public static interface PodcastListItemProvider {
		public List<? extends PodcastListItem> listGetItems();

		public boolean listIsEol();

		public String listGetNextListUrl();

		public AdRequestProperties listGetAdProperties();

		public void listCopy(PodcastListItemProvider listItemProvider);

		public String listPageName();
	}

	/**
	 * Serializable screen state saved by onSave and read by onRestore; dataProviderClassName holds
	 * the simple class name of the backed-up provider so onRestore knows which class to restore.
	 */
	public static class PodcastActivityState implements Serializable {
		private String url;
		private String searchText;
		private String title;
		private String dataProviderClassName;
		private boolean isVideo;

		public boolean isVideo() {
			return isVideo;
		}

		public void setVideo(boolean isVideo) {
			this.isVideo = isVideo;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getSearchText() {
			return searchText;
		}

		public void setSearchText(String searchText) {
			this.searchText = searchText;
		}

		public String getDataProviderClassName() {
			return dataProviderClassName;
		}

		public void setDataProviderClassName(String dataProviderClassName) {
			this.dataProviderClassName = dataProviderClassName;
		}

		/**
		 * Expects a non-null bundle; search text starts empty so onCreate takes the plain URL
		 * branch, the video flag defaults to false and the provider name defaults to Podcast.
		 */
		public void fromBundle(Bundle bundle) {

			url = bundle.getString("nxt_scrn_url");
			title = bundle.getString("nxt_scrn_title");
			this.isVideo = bundle.getBoolean("isVideo", false);
			this.searchText = "";
			this.dataProviderClassName = Podcast.class.getSimpleName();
		}
	}

	/**
	 * Milliseconds without typing before a search fires; every text change restarts this 1500 ms
	 * wait.
	 */
	public static final long SEARCH_UPDATE_TEXT_DELAY = 1500;

	// TODO make immutable
	private PodcastActivityState state;

	/**
	 * Provider currently shown; written by the result runnables and read by onSave under the
	 * activity's monitor, and set by onRestore so onCreate can redisplay it without a request.
	 */
	private PodcastListItemProvider lastLoadedPodcast;

	private PodcastListAdapter listAdapter;

	@InjectView(R.id.header_title_textview)
	private TextView titleTextView;

	@InjectView(R.id.header_back_button)
	private Button headerBackButton;

	@InjectView(R.id.header_back_button_area)
	private View buttonArea;
	
	@InjectView(R.id.podcast_listview)
	private ListView podcastListView;
	
	@InjectView(R.id.podcast_search_edit)
	private EditText searchEdit;

	@InjectView(R.id.podcast_search_icon_layout)
	private View searchHintTextView;

	@InjectView(R.id.podcast_layout)
	private RelativeLayout podcastLayout;

	@InjectView(R.id.podcast_search_clear)
	private Button clearSearchButton;

	@InjectView(R.id.podcast_search_cancel)
	private Button cancelSearchButton;

	@InjectView(R.id.indicator_image_view)
	private ImageView indicatorImageView;
	
	@InjectView(R.id.indicator_image_layout)
	private View indicatorImageLayout;

	@Inject
	private DataManager dataManager;

	@InjectView(R.id.admarvel_container)
	private RelativeLayout adMarvelContainer;

	@InjectView(R.id.admarvel_view)
	private AdMarvelView adMarvelView;

	private AdRequestProperties adRequestProperties;

	@Inject
	@Named("podcasts_playlist")
	private AtlasCache atlasCache;

	@Inject
	private ParserFactory parserFactory;

	/**
	 * Id of the newest request. Example: a search goes out with id 4, then cancel reloads the URL
	 * with id 5; when the search answer arrives, 4 no longer equals 5, so it is dropped.
	 */
	private AtomicInteger requestCounter = new AtomicInteger();

	/**
	 * First page shown: keeps the provider's ad properties so createAdBannerProperties can return
	 * them, starts the banner, replaces the list and reports the screen name.
	 */
	private RunnableWithParams<PodcastListItemProvider> firstRequestRunnable = new RunnableWithParams<PodcastListItemProvider>() {
		@Override
		public void run() {
			if (getParam() != null) {
				adRequestProperties = getParam().listGetAdProperties();
			}
			synchronized (PodcastActivity.this) {
				lastLoadedPodcast = getParam();
			}
			initializeAdBanner();
			startAdBannerTimer(0, "loadPodcast");
			listAdapter.updateList(true, getParam());
			GoogleAnalytics.sendScreenName(PodcastActivity.this, getParam().listPageName());
		}
	};

	/**
	 * Used for search results and for the reload after a cancelled search: replaces the stored
	 * provider and the list contents, leaving the banner untouched.
	 */
	private RunnableWithParams<PodcastListItemProvider> nonFirstRequestRunnable = new RunnableWithParams<PodcastListItemProvider>() {
		@Override
		public void run() {
			synchronized (PodcastActivity.this) {
				lastLoadedPodcast = getParam();
			}
			listAdapter.updateList(true, getParam());
		}
	};

	/**
	 * Further page: hands it to listCopy on the stored provider instead of replacing it, and
	 * appends its items without clearing the list.
	 */
	private RunnableWithParams<PodcastListItemProvider> loadNextRequestRunnable = new RunnableWithParams<PodcastListItemProvider>() {
		@Override
		public void run() {
			synchronized (PodcastActivity.this) {
				lastLoadedPodcast.listCopy(getParam());
			}
			listAdapter.updateList(false, getParam());
		}
	};

	private Timer searchUpdateTextTimer;

	/**
	 * After the title is set, the list is filled in one of three ways: restored data is shown
	 * directly, a saved search is run again, or the state URL is loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_activity);

		titleTextView.setText(state.getTitle());
		headerBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		expandTouchArea(buttonArea, headerBackButton);

		if (!TextUtils.isEmpty(state.getSearchText())) {
			if (lastLoadedPodcast != null) {
				firstRequestRunnable.setParam(lastLoadedPodcast);
				firstRequestRunnable.run();
			} else {
				// The search text is cleared first because searchPodcasts ignores text equal to
				// the current search text, so the restored query would otherwise never be sent.
				// The text watcher is only attached later, so this setText does not start the
				// delay timer.
				String savedSearchText = state.getSearchText();
				state.setSearchText("");
				searchEdit.setText(savedSearchText);
				searchPodcasts(savedSearchText);
			}
		} else {
			if (lastLoadedPodcast != null) {
				firstRequestRunnable.setParam(lastLoadedPodcast);
				firstRequestRunnable.run();
			} else {
				loadPodcasts(state.getUrl(), firstRequestRunnable);
			}
		}

		// The first runnable may already have filled listAdapter above; setupList attaches it to
		// the list and refreshes it.
		setupEditorListeners();
		setupList();
		// keep the ad banner from taking focus or opening without an explicit click
		adMarvelView.setFocusable(false);
		adMarvelView.setFocusableInTouchMode(false);
		adMarvelView.allowAdsToExpandOrOpenWithoutClick(false);
	}

	/**
	 * Wires the search box: focus and clicks show the cancel button, typing restarts the delayed
	 * search and swaps hint and clear button, the keyboard search action searches at once, and
	 * cancel drops the search.
	 */
	private void setupEditorListeners() {
		searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v == searchEdit) {
					if (hasFocus) {
						showSearchButton(true);
					} else {
						showSearchButton(false);
					}
				}
			}
		});

		searchEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEdit.requestFocus();
				showSearchButton(true);
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change restarts the timer, even one that empties the box; an empty text
				// later reaches searchPodcasts, which ignores it.
				startSearchTextChangedListener();
				if (s.length() > 0) {
					searchHintTextView.setVisibility(View.GONE);
					clearSearchButton.setVisibility(View.VISIBLE);
				} else {
					searchHintTextView.setVisibility(View.VISIBLE);
					clearSearchButton.setVisibility(View.GONE);
				}
			}

		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Searches at once; the timer from the last keystroke still fires later, but
				// searchPodcasts then sees the same text and ignores it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchPodcasts(v.getText().toString());
					showSearchButton(false);
					hideKeyboard();
					podcastLayout.requestFocus();
					return true;
				}
				return false;
			}
			
		});

		clearSearchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEdit.getText().clear();
				searchEdit.requestFocus();
			}
		});

		cancelSearchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL is reloaded only if search results are on screen; with no search text
				// the list already holds the URL's content.
				if (!TextUtils.isEmpty(state.getSearchText())) {
					state.setSearchText("");
					loadPodcasts(state.getUrl(), nonFirstRequestRunnable);
				}
				showSearchButton(false);
				clearSearchButton.setVisibility(View.GONE);
				searchEdit.getText().clear();
				podcastLayout.requestFocus();
				hideKeyboard();
			}
		});

		// set focus to main content view
		podcastLayout.setFocusable(true);
		// Pointing every focus direction at the layout itself keeps key navigation on it, and the
		// final requestFocus gives it focus instead of the search box.
		podcastLayout.setNextFocusDownId(podcastLayout.getId());
		podcastLayout.setNextFocusUpId(podcastLayout.getId());
		podcastLayout.setNextFocusLeftId(podcastLayout.getId());
		podcastLayout.setNextFocusRightId(podcastLayout.getId());
		podcastLayout.setFocusableInTouchMode(true);
		podcastLayout.requestFocus();
	}

	/**
	 * Delays the search: any pending timer is cancelled first. The TimerTask runs on the Timer's
	 * own thread, so it posts to handlerWrapper to read the box and search there.
	 */
	private void startSearchTextChangedListener() {
		cancelSearchTextChangedListener();
		searchUpdateTextTimer = new Timer("PodcastSearchTimer");
		searchUpdateTextTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				handlerWrapper.post(new Runnable() {

					@Override
					public void run() {
						String searchText = searchEdit.getText().toString();
						searchPodcasts(searchText);
					}
				});
			}
		}, SEARCH_UPDATE_TEXT_DELAY);
	}
	
	/**
	 * Cancelling also ends the Timer's thread; the field is nulled so the next start does not
	 * cancel it again.
	 */
	private void cancelSearchTextChangedListener() {
		if (searchUpdateTextTimer != null) {
			searchUpdateTextTimer.cancel();
			searchUpdateTextTimer = null;
		}
	}
	
	/**
	 * Ignores empty text and text equal to the current search. Otherwise it records the text as
	 * the current search before any answer arrives, shows the loading indicator and sends the
	 * search under a new request id. Results go to nonFirstRequestRunnable.
	 */
	private void searchPodcasts(String searchText) {
		if (!StringUtils.isEmpty(searchText) && !searchText.equals(state.getSearchText())) {
			state.setSearchText(searchText);
			showIndicator(indicatorImageView);
			indicatorImageLayout.setVisibility(View.VISIBLE);
			makeTransparentListOnMotorola(podcastListView);
			int startRequestId = requestCounter.incrementAndGet();
			mirabexHttpUtils.serachPodcasts(dataManager.getStationProfile().getPodcastSearchUrl(), searchText, handlerWrapper,
					(DataCallback) new PodcastListItemProviderDataCallback(startRequestId, nonFirstRequestRunnable));
		}
	}

	/**
	 * Shows or hides the cancel button by setting its layout width to wrap-content or to zero.
	 */
	private void showSearchButton(boolean show) {
		// TODO use animation
		if (show) {
			cancelSearchButton.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		} else {
			cancelSearchButton.getLayoutParams().width = 0;
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}

	@SuppressWarnings("unused")
	private void showKeyboard() {
		searchEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	protected AdMarvelView getAdMarvelView() {
		return adMarvelView;
	}

	@Override
	protected ViewGroup getAdBannerContainer() {
		return adMarvelContainer;
	}

	/**
	 * Null until firstRequestRunnable has received a provider.
	 */
	@Override
	protected AdRequestProperties createAdBannerProperties() {
		return adRequestProperties;
	}

	/**
	 * Cancels image loads that are still pending while the activity is hidden; onResume
	 * reactivates the cache.
	 */
	@Override
	protected void onPause() {
		atlasCache.cancelAll();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		atlasCache.activate();
		// Refreshing makes visible rows bind again, which requests their images anew after the
		// cancel in onPause.
		if (podcastListView.getAdapter() != null) {
			((ArrayAdapter<?>) podcastListView.getAdapter()).notifyDataSetChanged();
		}
		autoCloseController.startTimer();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key and touch event resets the auto-close timer started in onResume.
		autoCloseController.reset();
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		autoCloseController.reset();
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Takes the provider under the monitor, then backs it up under its concrete class and records
	 * that class name. If it is null or another type, only the state is written and the class name
	 * from before is kept.
	 */
	@Override
	protected void onSave() {
		super.onSave();
		PodcastListItemProvider provider;
		synchronized (this) {
			provider = lastLoadedPodcast;
		}
		if (provider instanceof Podcast) {
			storageDAO.backupData(Podcast.class, (Podcast) provider);
			state.setDataProviderClassName(Podcast.class.getSimpleName());
		} else if (provider instanceof PodcastSearchResult) {
			storageDAO.backupData(PodcastSearchResult.class, (PodcastSearchResult) provider);
			state.setDataProviderClassName(PodcastSearchResult.class.getSimpleName());
		}
		storageDAO.backupSerializableToPersistence(state);
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		state = new PodcastActivityState();
		state.fromBundle(getIntent().getExtras());
		listAdapter = new PodcastListAdapter();
	}

	@Override
	protected void onRestore() {
		super.onRestart();
		state = storageDAO.restoreSerialazableFromPersistence(PodcastActivityState.class);
		if (Podcast.class.getSimpleName().equalsIgnoreCase(state.getDataProviderClassName())) {
			lastLoadedPodcast = (PodcastListItemProvider) storageDAO.restoreData(Podcast.class);
		} else if (PodcastSearchResult.class.getSimpleName().equalsIgnoreCase(state.getDataProviderClassName())) {
			lastLoadedPodcast = (PodcastListItemProvider) storageDAO.restoreData(PodcastSearchResult.class);
		}
		listAdapter = new PodcastListAdapter();
	}

	/**
	 * Shows the indicator, takes a new request id and fetches the page at url; onSuccess receives
	 * the provider if this is still the newest request.
	 */
	private void loadPodcasts(String url, RunnableWithParams<PodcastListItemProvider> onSuccess) {
		showIndicator(indicatorImageView);
		indicatorImageLayout.setVisibility(View.VISIBLE);
		makeTransparentListOnMotorola(podcastListView);
		int startRequestId = requestCounter.incrementAndGet();
		mirabexHttpUtils.getPodcast(url, handlerWrapper, (DataCallback) new PodcastListItemProviderDataCallback(startRequestId, onSuccess));
	}

	/**
	 * Holds the id its request was started with and the runnable to run on success. Each of the
	 * three outcomes acts on the screen only while that id equals the counter; errors are logged
	 * either way.
	 */
	private class PodcastListItemProviderDataCallback implements DataCallback<PodcastListItemProvider> {

		private int startRequestId;
		private RunnableWithParams<PodcastListItemProvider> onSuccess;

		public PodcastListItemProviderDataCallback(int startRequestId, RunnableWithParams<PodcastListItemProvider> onSuccess) {
			this.startRequestId = startRequestId;
			this.onSuccess = onSuccess;
		}

		@Override
		public void onTimeout(SocketTimeoutException e) {
			Log.e(PlaylistActivity.class.getSimpleName(), "getPodcast - timeout exception, url:" + state.getUrl(), e);
			if (startRequestId == requestCounter.get()) {
				hideIndicator(indicatorImageView);
				indicatorImageLayout.setVisibility(View.GONE);
				Toast.makeText(PodcastActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onReady(PodcastListItemProvider data) {
			if (startRequestId == requestCounter.get()) {
				hideIndicator(indicatorImageView);
				indicatorImageLayout.setVisibility(View.GONE);
				onSuccess.setParam(data);
				handlerWrapper.post(onSuccess);
			}
		}

		@Override
		public void onError(Exception e) {
			Log.e(PlaylistActivity.class.getSimpleName(), "getPodcast - error, url:" + state.getUrl(), e);
			if (startRequestId == requestCounter.get()) {
				hideIndicator(indicatorImageView);
				indicatorImageLayout.setVisibility(View.GONE);
				Toast.makeText(PodcastActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Scrolling cache is off and clicks open the item's activity. The intent carries the item's
	 * extras and is limited to this app's package.
	 */
	private void setupList() {
		podcastListView.setScrollingCacheEnabled(false);
		podcastListView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		podcastListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PodcastListItem item = (PodcastListItem) parent.getItemAtPosition(position);
				if (item != null) {
					Bundle extras = new Bundle();
					item.setupBundle(parserFactory, extras, state.isVideo);

					Intent activityIntent = new Intent();
					activityIntent.putExtras(extras);
					activityIntent.setClass(PodcastActivity.this, item.getActivityClass(state.isVideo));
					activityIntent.setPackage(getPackageName());
					MirabexAppUtils.openActivity(PodcastActivity.this, item.getActivityClass(state.isVideo), activityIntent);
				}
			}
		});
	}

	/**
	 * Caches a row's image, name and description views; stored as the row's tag so recycled rows
	 * skip findViewById.
	 */
	private static class ListViewHolder {
		public ImageView podcastImageView;
		public TextView lineName;
		public AutoEllipsizedTextView lineDescription;

		public ListViewHolder(View convertView) {
			podcastImageView = (ImageView) convertView.findViewById(R.id.podcast_imageview);
			lineName = (TextView) convertView.findViewById(R.id.podcast_title_textview);
			lineDescription = (AutoEllipsizedTextView) convertView.findViewById(R.id.podcast_desc_textview);
		}
	}

	/**
	 * Array adapter that also reports a hidden trailing row while more pages exist.
	 */
	private class PodcastListAdapter extends ArrayAdapter<PodcastListItem> {

		private Random random = new Random(System.currentTimeMillis());

		/**
		 * Starts true so the adapter reports zero rows, not one phantom row, before any page
		 * arrives.
		 */
		private boolean isItemsListEnd = true;

		private String nextListUrl;

		private int imageWidth;

		public PodcastListAdapter() {
			super(PodcastActivity.this, R.layout.podcast_show, new ArrayList<PodcastListItem>());
			imageWidth = (int) getResources().getDimension(R.dimen.podcast_image_width);
		}

		/**
		 * The end flag and next URL always come from the newest page; reloadList true clears
		 * existing rows first. addAll is used from Honeycomb on, and items are added one by one
		 * below it.
		 */
		public void updateList(boolean reloadList, PodcastListItemProvider itemProvider) {
			this.isItemsListEnd = itemProvider.listIsEol();
			this.nextListUrl = itemProvider.listGetNextListUrl();
			if (reloadList) {
				clear();
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				addAll(itemProvider.listGetItems());
			} else {
				for (PodcastListItem item : itemProvider.listGetItems()) {
					add(item);
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Stamps the view with a fresh random number as a binding token and resets its tries to
		 * MAX_TRIES_COUNT before the first request.
		 */
		private void loadImage(final PodcastListItem item, final ImageView imageView, final Integer width, final Integer height) {
			final long randomNumber = random.nextLong();
			imageView.setTag(R.id.random_number, randomNumber);
			imageView.setTag(R.id.left_tries, MAX_TRIES_COUNT);
			internalLoadImage(item, imageView, width, height, randomNumber);
		}

		/**
		 * Asks atlasCache for the image at the given width. On a null drawable, and only while the
		 * view still carries the same token, it retries after 500 ms, lowering left_tries each
		 * time until it reaches 0. A view with no tries tag gets one retry and its count is set to
		 * 0.
		 */
		private void internalLoadImage(final PodcastListItem item, final ImageView imageView, final Integer width, final Integer height,
				final long randomNumber) {

			atlasCache.loadOrGetDrawable(item.listGetImageUrl(), null, item.listGetImageMd5(), width, height, true, null,
					new LoadDrawableCallback() {

						@Override
						public void loaded(Drawable drawable, Object context) {
							// ignore results for views that have since been rebound to another item
							if (imageView.getTag(R.id.random_number) instanceof Long) {
								long localRandomNumber = (Long) imageView.getTag(R.id.random_number);
								if (localRandomNumber == randomNumber) {
									if (drawable != null) {
										imageView.setImageDrawable(drawable);
									} else {
										LogFactory.get().i(PlaylistActivity.class, "Bitmap is not loaded");
										boolean canRetry = false;
										if (!(imageView.getTag(R.id.left_tries) instanceof Integer)) {
											LogFactory.get().w(PlaylistActivity.class, "Left tries not found. Trying only once");
											imageView.setTag(R.id.left_tries, 0);
											canRetry = true;
										} else {
											int leftTries = (Integer) imageView.getTag(R.id.left_tries);
											if (leftTries <= 0) {
												LogFactory.get().i(PlaylistActivity.class, "Can't load image. Skipping.");
											} else {
												imageView.setTag(R.id.left_tries, leftTries - 1);
												LogFactory.get().i(PlaylistActivity.class,
														"Left " + (leftTries - 1) + " tries. Retrying");
												canRetry = true;
											}
										}
										if (canRetry) {
											handlerWrapper.postDelayed(new Runnable() {
												@Override
												public void run() {
													internalLoadImage(item, imageView, width, height, randomNumber);
												}
											}, 500);
										}
									}
								}
							}
						}
					}, handlerWrapper.getHandler());

		}

		@Override
		public int getCount() {
			int count = super.getCount();
			if (!isItemsListEnd) {
				count++;
			}
			return count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			ListViewHolder viewHolder;
			if (rowView == null) {
				rowView = getLayoutInflater().inflate(R.layout.podcast_show, null);
				viewHolder = new ListViewHolder(rowView);
				rowView.setTag(viewHolder);
				VerticalViewAdapter.disableDrawingCaches(rowView);
			} else {
				viewHolder = (ListViewHolder) rowView.getTag();
			}

			// Binding the trailing row hides it and requests nextListUrl. A repeated bind starts
			// another request, and only the newest one's answer is appended.
			if (position == getCount() - 1 && !isItemsListEnd) {
				rowView.setVisibility(View.GONE);
				loadPodcasts(nextListUrl, loadNextRequestRunnable);
			} else {
				rowView.setVisibility(View.VISIBLE);

				PodcastListItem item = getItem(position);

				// Clears the previous image so a recycled row shows none until its own image
				// loads; height is passed as null.
				viewHolder.podcastImageView.setImageDrawable(null);
				loadImage(item, viewHolder.podcastImageView, imageWidth, null);

				viewHolder.lineName.setText(item.listGetName());
				viewHolder.lineDescription.setTextWithEllipsizing(item.listGetDescription());
			}
			return rowView;
		}
	};
}
