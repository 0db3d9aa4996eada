/*
 * Shows the user's downloaded podcast episodes in a list, lets them narrow it with a search box,
 * open an episode, or delete downloads in edit mode, and also hosts an ad banner. The
 * podcastDownloader's download list is copied into filteredItems, the same list object backs the
 * adapter, and applySearchFiler rebuilds it in place and then notifies the adapter. Search typing
 * is debounced by a Timer whose task posts the filter work back through handlerWrapper. Downloader
 * status callbacks and deletions force a rebuild. Row images load through atlasCache with a
 * per-bind random token and a bounded retry count. initializeListView must run before the first
 * applySearchFiler, because it creates filteredItems and listAdapter.
 */
package com.mirabex.tunekast3.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admarvel.android.ads.AdMarvelView;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.parsers.DownloadItemParser;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.CustomToast;
import com.mirabex.tunekast3.utils.JSONSharedPreferencesStorage;
import com.mirabex.tunekast3.utils.PodcastDownloader;
import com.mirabex.tunekast3.verticalui.VerticalViewAdapter;
import com.mirabex.tunekast3.views.AutoEllipsizedTextView;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

public class DownloadsActivity extends BaseAdActivity {
    /**
     * Retry budget for a failed row image load. With 3, the left_tries tag goes 3→2→1→0 across
     * three retries, and the next failure stops, so at most four loads are made per bind.
     */
    protected static final int MAX_TRIES_COUNT = 3;
    @InjectView(R.id.header_back_button)
    private Button buttonBack;
    @InjectView(R.id.header_title_textview)
    private TextView titleTextView;
    @InjectView(R.id.indicator_image_view)
    private ImageView indicatorImageView;
    @InjectView(R.id.admarvel_view)
    private AdMarvelView adMarvelView;
    @InjectView(R.id.admarvel_container)
    private RelativeLayout adMarvelContainer;
    @InjectView(R.id.downloads_listview)
    private ListView listVIew;
    @InjectView(R.id.downloads_header_button_edit)
    private Button buttonEdit;
    @InjectView(R.id.downloads_search_edit)
    private EditText editTextSearch;
    @InjectView(R.id.downloads_search_cancel)
    private Button buttonCancelSearch;
    @InjectView(R.id.downloads_ic_search)
    private ImageView imageViewSearch;

    /**
     * When true, rows show their delete area and row taps do not open the episode.
     */
    private boolean isEdit;
    /**
     * The adapter holds this exact list, so it is cleared and refilled in place and never
     * reassigned after initializeListView.
     */
    private List<DownloadItem> filteredItems;
    private ArrayAdapter<DownloadItem> listAdapter;
    /**
     * Debounce delay in milliseconds between the last text change and the filter run.
     */
    private final static long SEARCH_DELAY = 400;

    @Inject
    @Named("podcasts_playlist")
    private AtlasCache atlasCache;
    /**
     * Non-null only while a debounced search is pending. A Timer cannot be reused after cancel, so
     * a new one is made each time.
     */
    private Timer searchTimer;
    private InputMethodManager inputMethodManager;
    @Inject
    private ParserFactory parserFactory;
    /**
     * Last filter passed to applySearchFiler, compared against the next call to skip rebuilds that
     * would change nothing.
     */
    private String currentFilter = "";
    /**
     * Id of the item in the most recent status callback. onDestroy uses it as the key when
     * unregistering progressListener.
     */
    private String currentId;

    /**
     * Each change callback forces a rebuild with the current filter, because the download set
     * changed even though the search text did not.
     */
    private PodcastDownloader.StatusListener statusListener = new PodcastDownloader.StatusListener() {

        @Override
        public void onReady() {
        }

        @Override
        public void onItemError(DownloadItem item, Object error) {
            // Errors are only logged here, and the list is left as it is.
            LogFactory.get().i(DownloadsActivity.class, "Fail to load episode = " + item + ", error : " + (error == null ? "<null>" : error.toString()));
        }

        @Override
        public void onItemComplete(DownloadItem item) {
            currentId = item.getId();
            LogFactory.get().i(DownloadsActivity.class, "Episode downloaded! " + item);
            applySearchFiler(currentFilter, true);
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemCanceled(DownloadItem item) {
            currentId = item.getId();
            LogFactory.get().i(DownloadsActivity.class, "Episode canceled! " + item);
            applySearchFiler(currentFilter, true);
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemAdded(DownloadItem item) {
            currentId = item.getId();
            LogFactory.get().i(DownloadsActivity.class, "New Episode added! " + item);
            applySearchFiler(currentFilter, true);
            listAdapter.notifyDataSetChanged();
        }
    };

    private PodcastDownloader.ProgressListener progressListener = new PodcastDownloader.ProgressListener() {

        @Override
        public void onUpdated(DownloadItem item, int totalReaded) {
        }

        @Override
        public void onProgress(DownloadItem item, float progress) {
        }
    };

    /**
     * The content view must be set before initializeUi, because the injected views it touches come
     * from that layout.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloads_activity);
        isEdit = false;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        initializeUi();
        initializeAdBanner();
    }

    /**
     * Sets up the header, the list, the edit toggle and the search box, then registers for
     * downloader updates and does a forced first fill.
     */
    private void initializeUi() {
        showIndicator(indicatorImageView);
        // The caller may pass a screen title. When it is null or empty, the default downloads
        // title is used.
        String title = getIntent().getStringExtra("nxt_scrn_title");

        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.downloads_title);
        }
        titleTextView.setText(title);

        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                DownloadsActivity.this.finish();
            }
        });
        initializeListView();
        hideIndicator(indicatorImageView);

        buttonEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                setEdit(!isEdit);
            }
        });

        buttonCancelSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Drops any pending debounced search so that old text is not applied after the box
                // is cleared.
                cancelSearchTimer();
                handlerWrapper.post(new Runnable() {

                    @Override
                    public void run() {
                        // Non-forced, so the list is rebuilt only if a filter was active. The
                        // setText("") that follows fires afterTextChanged and restarts the timer,
                        // and that later run finds nothing to do because currentFilter is already
                        // empty.
                        applySearchFiler("", false);
                        editTextSearch.setText("");
                        // Making the field unfocusable again means the next tap goes through the
                        // click listener below, which reopens the search state.
                        editTextSearch.setFocusable(false);
                        editTextSearch.setFocusableInTouchMode(false);
                        inputMethodManager.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
                        buttonCancelSearch.setVisibility(View.GONE);

                        // New params are built instead of editing the old ones, which drops the
                        // ALIGN_PARENT_LEFT and CENTER_VERTICAL rules added on entry. Only the
                        // left margin is carried over, and the icon is re-centred.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageViewSearch.getLayoutParams();
                        int leftMargin = lp.leftMargin;
                        lp = new RelativeLayout.LayoutParams(lp.width, lp.height);
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        lp.leftMargin = leftMargin;
                        imageViewSearch.setLayoutParams(lp);
                    }
                });
            }
        });

        // The box starts unfocusable, so the first tap arrives here as a click. It turns on focus,
        // shows the keyboard and the cancel button, and moves the search icon to the left edge.
        // Later taps do nothing because the view is already focusable.
        editTextSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (!v.isFocusable()) {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();
                    inputMethodManager.showSoftInput(v, 0);
                    buttonCancelSearch.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageViewSearch.getLayoutParams();
                    int leftMargin = lp.leftMargin;
                    lp = new RelativeLayout.LayoutParams(lp.width, lp.height);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    lp.leftMargin = leftMargin;
                    imageViewSearch.setLayoutParams(lp);
                }
            }
        });

        editTextSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Each edit restarts the debounce, so typing "abc" with short gaps runs one filter
                // 400 ms after the last key.
                startSearchTimer();
            }
        });

        // Registration comes before the forced fill so that a change arriving in between still
        // triggers a rebuild.
        podcastDownloader.registerStatusListener(statusListener);
        applySearchFiler("", true);

    }

    @Override
    protected AdMarvelView getAdMarvelView() {
        return adMarvelView;
    }

    @Override
    protected ViewGroup getAdBannerContainer() {
        return adMarvelContainer;
    }

    @Override
    protected AdRequestProperties createAdBannerProperties() {
        // Ad request settings are read from shared preferences, stored as JSON under a fixed key.
        AdRequestProperties props = (AdRequestProperties) JSONSharedPreferencesStorage.get("SHARED_PAGE_MASTER_AD_PROPERTIES", AdRequestProperties.class, preferences);
        return props;
    }

    private void cancelSearchTimer() {
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
    }

    /**
     * TimerTask runs on the Timer's own thread, so the filter and the read of the EditText are
     * posted back through handlerWrapper instead of touching views directly.
     */
    private void startSearchTimer() {
        cancelSearchTimer();
        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                handlerWrapper.post(new Runnable() {

                    @Override
                    public void run() {
                        String filter = editTextSearch.getText().toString();
                        applySearchFiler(filter, false);
                    }
                });
            }
        }, SEARCH_DELAY);
    }

    /**
     * Does nothing when the state is unchanged. Otherwise it swaps the button label and redraws
     * the rows so that getView can show or hide each delete area.
     */
    private void setEdit(final boolean editing) {
        if (editing != isEdit) {
            isEdit = editing;
            if (isEdit) {
                buttonEdit.setText(R.string.string_done);
            } else {
                buttonEdit.setText(R.string.string_edit);
            }
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Decides whether to rebuild. An empty filter rebuilds only if forced or if a non-empty filter
     * was active, and then copies every download. A non-empty filter rebuilds if forced or if it
     * differs ignoring case. For example, with currentFilter "News", a non-forced "news" skips the
     * rebuild but still stores "news".
     */
    private synchronized void applySearchFiler(final String filter, final boolean force) {
        boolean needClear = false;
        boolean needApply = false;
        if (TextUtils.isEmpty(filter)) {
            needClear = true;
            needApply = force || !TextUtils.isEmpty(currentFilter);
        } else {
            needApply = force || !filter.equalsIgnoreCase(currentFilter);
        }

        currentFilter = filter;

        if (needApply) {
            filteredItems.clear();
            // Works on a copy of the downloader's list, so the source list is not iterated while
            // it might change.
            List<DownloadItem> masterItems = new ArrayList<DownloadItem>(podcastDownloader.getDownloads());
            if (needClear) {
                filteredItems.addAll(masterItems);
            } else {

                // LITERAL makes characters such as "." or "(" in typed text match themselves
                // rather than act as regex syntax. CASE_INSENSITIVE makes "JAZZ" find "jazz".
                Pattern pattern = Pattern.compile(filter, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
                for (DownloadItem downloadItem : masterItems) {
                    // Fields are checked in order: episode title, episode description, podcast
                    // name, podcast description. The else-if chain adds an item once even when
                    // several fields match, and empty fields are skipped.
                    if (!TextUtils.isEmpty(downloadItem.getEpisode().getEpisodeTitle()) && pattern.matcher(downloadItem.getEpisode().getEpisodeTitle()).find()) {
                        filteredItems.add(downloadItem);
                    } else if (!TextUtils.isEmpty(downloadItem.getEpisode().getEpisodeDescription()) && pattern.matcher(downloadItem.getEpisode().getEpisodeDescription()).find()) {
                        filteredItems.add(downloadItem);
                    } else if (!TextUtils.isEmpty(downloadItem.getPodcastName()) && pattern.matcher(downloadItem.getPodcastName()).find()) {
                        filteredItems.add(downloadItem);
                    } else if (!TextUtils.isEmpty(downloadItem.getPodcastDescription()) && pattern.matcher(downloadItem.getPodcastDescription()).find()) {
                        filteredItems.add(downloadItem);
                    }
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restarts the auto-close timer and re-enables image loading. It also always leaves edit mode,
     * because setEdit(false) is called.
     */
    @Override
    protected void onResume() {
        super.onResume();
        autoCloseController.startTimer();
        atlasCache.activate();
        setEdit(false);
        String filter = editTextSearch.getText().toString();
        // currentFilter is reset so that the non-forced call below cannot skip. The downloads may
        // have changed while paused, so any typed filter is re-run against fresh data.
        if (!TextUtils.isEmpty(filter)) {
            currentFilter = "";
            applySearchFiler(filter, false);
        }
        if (listVIew.getAdapter() != null) {
            ((ArrayAdapter<DownloadItem>) listVIew.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending image loads are cancelled while the screen is not visible. onResume calls
        // activate again.
        atlasCache.cancelAll();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before the base teardown so that downloader callbacks do not reach
        // a destroyed activity.
        podcastDownloader.unregisterStatusListener(statusListener);
        podcastDownloader.unregisterProgressListener(currentId, progressListener);
        super.onDestroy();
    }

    /**
     * The image width from resources becomes the width for every row image request. Height is
     * passed as null.
     */
    private void initializeListView() {
        int photoWidth = (int) getResources().getDimension(R.dimen.podcast_image_width);
        filteredItems = new ArrayList<DownloadItem>();
        filteredItems.addAll(podcastDownloader.getDownloads());
        listAdapter = new CustomListAdapter(this, R.layout.podcast_show, 0, filteredItems, photoWidth);

        listVIew.setScrollingCacheEnabled(false);
        listVIew.setAdapter(listAdapter);

        listVIew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Taps are ignored in edit mode, and the position is bounds-checked against
                // filteredItems, which can shrink between layout and tap.
                if (!isEdit && position >= 0 && position < filteredItems.size()) {
                    DownloadItem item = filteredItems.get(position);
                    if (item != null && item.getEpisode() != null) {
                        Intent intent = new Intent();
                        intent.setClass(DownloadsActivity.this, EpisodeActivity.class);
                        intent.setPackage(DownloadsActivity.this.getPackageName());
                        intent.putExtra("EXTRA_USE_DOWNLOADS", true);
                        // The item is serialized with the parser from the factory and passed as a
                        // string extra keyed by the class simple name, together with a flag
                        // telling EpisodeActivity to use downloads.
                        DownloadItemParser parser = (DownloadItemParser) parserFactory.getParser(DownloadItem.class);
                        String s = parser.serialize(item).toString();
                        intent.putExtra(DownloadItem.class.getSimpleName(), s);
                        MirabexAppUtils.openActivity(DownloadsActivity.this, EpisodeActivity.class, intent);
                    } else {
                        // Reached when the list entry or its episode is null.
                        CustomToast.showToast(DownloadsActivity.this, "This Episode was removed");
                    }

                }
            }

        });
    }

    /**
     * Any key or touch input restarts the auto-close countdown before normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        autoCloseController.reset();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        autoCloseController.reset();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Linear scan that returns the index of the first item whose id equals the given id. It
     * returns -1 for a null id or when there is no match.
     */
    public int getItemIndexById(final List<DownloadItem> items, final String id) {
        if (id != null) {
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(items.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Row adapter over the shared filteredItems list. It reads the activity's isEdit, atlasCache
     * and handlerWrapper directly.
     */
    private class CustomListAdapter extends ArrayAdapter<DownloadItem> {
        /**
         * Source of the per-bind tokens that loadImage uses to tell recycled rows apart.
         */
        private Random random = new Random(System.currentTimeMillis());
        private int imageWidth;

        public CustomListAdapter(final Context context, final int resource, final int textViewResourceId, final List<DownloadItem> objects, final int imageWidth) {
            super(context, resource, textViewResourceId, objects);
            this.imageWidth = imageWidth;
        }

        /**
         * One listener shared by all rows. The item comes from the tag that getView sets on the
         * delete area, and deletion happens only after the user confirms in a dialog.
         */
        private View.OnClickListener removeItemListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (v.getTag(R.id.tag_downloads_item) != null && v.getTag(R.id.tag_downloads_item) instanceof DownloadItem) {
                    final DownloadItem itemForRemove = (DownloadItem) v.getTag(R.id.tag_downloads_item);
                    AlertDialog.Builder builder = new AlertDialog.Builder(DownloadsActivity.this);

                    builder.setTitle(R.string.downloads_activity_remove_title);
                    // The confirmation text is a format string filled with the episode title.
                    builder.setMessage(String.format(getString(R.string.downloads_activity_remove_message), itemForRemove.getEpisode().getEpisodeTitle()));
                    builder.setPositiveButton(R.string.yes_button_small, new AlertDialog.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            removeItem(itemForRemove);
                        }
                    });
                    builder.setNegativeButton(R.string.no_button_small, new AlertDialog.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.cancel();
                        }
                    });

                    builder.create().show();
                }
            }
        };

        /**
         * Each bind stores a fresh token and a full retry count on the ImageView. When a recycled
         * view is rebound, any callback still in flight for its previous item sees a different
         * token and returns without touching the view.
         */
        private void loadImage(final DownloadItem downloadItem, final ImageView imageView, final Integer width, final Integer height) {
            // set a random number as a tag so that we can't mistake imageViews when we load image
            final long randomNumber = random.nextLong();
            imageView.setTag(R.id.random_number, Long.valueOf(randomNumber));
            imageView.setTag(R.id.left_tries, Integer.valueOf(MAX_TRIES_COUNT));

            internalLoadImage(downloadItem, imageView, width, height, randomNumber);
        }

        /**
         * The callback is delivered on handlerWrapper's handler. A null drawable counts as a
         * failure and may be retried with the same token.
         */
        private void internalLoadImage(final DownloadItem downloadItem, final ImageView imageView, final Integer width, final Integer height, final long randomNumber) {
            atlasCache.loadOrGetDrawable(downloadItem.getPodcastImgUrl(), null, downloadItem.getPodcastImgMd5(), width, height, true, null, new AtlasCache.LoadDrawableCallback() {
                @Override
                public void loaded(final Drawable drawable, final Object context) {
                    if (imageView.getTag(R.id.random_number) instanceof Long) {
                        // check random to make sure that we don't put image into wrong item
                        long localRandomNumber = ((Long) imageView.getTag(R.id.random_number));
                        if (localRandomNumber != randomNumber) {
                            return;
                        }
                        if (drawable != null) {
                            imageView.setImageDrawable(drawable);
                        } else {
                            LogFactory.get().i(PlaylistActivity.class, "Bitmap is not loaded");
                            boolean canRetry = false;
                            // When the retry tag is missing, it is set to 0, so exactly one more
                            // attempt is made.
                            if (!(imageView.getTag(R.id.left_tries) instanceof Integer)) {
                                LogFactory.get().w(PlaylistActivity.class, "Left tries not found. Trying only once");
                                imageView.setTag(R.id.left_tries, Integer.valueOf(0));
                                canRetry = true;
                            } else {
                                int leftTries = ((Integer) imageView.getTag(R.id.left_tries)).intValue();
                                if (leftTries <= 0) {
                                    LogFactory.get().i(PlaylistActivity.class, "Can't load image. Skipping.");
                                } else {
                                    imageView.setTag(R.id.left_tries, Integer.valueOf(leftTries - 1));
                                    LogFactory.get().i(PlaylistActivity.class, "Left " + (leftTries - 1) + " tries. Retrying");
                                    canRetry = true;
                                }
                            }

                            // schedule task if we can retry
                            if (canRetry) {
                                // Retries wait 500 ms and reuse the original token, so a rebind
                                // during the wait still cancels them through the token check.
                                handlerWrapper.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        internalLoadImage(downloadItem, imageView, width, height, randomNumber);
                                    }
                                }, 500);
                            }
                        }
                    }
                }
            }, handlerWrapper.getHandler());
        }

        /**
         * Clears the previous image so that a recycled row does not show the earlier podcast's
         * artwork while its own image loads.
         */
        private void refreshImageBackground(final DownloadItem s, final ImageView currentImageView) {
            currentImageView.setImageDrawable(null);
        }

        /**
         * If the audio service reports the matching context and one of the listed states, and its
         * current episode audio URL equals this item's id ignoring case, playback is stopped
         * before the download is removed.
         */
        private void removeItem(final DownloadItem itemForRemove) {
            int context = audioServiceController.getRawAudioServiceContext();
            // If current is download episode - stop playing it
            if (context == 1) {
                int state = audioServiceController.getRawAudioServiceState();
                if (state == 1 || state == 3 || state == 2) {
                    String episodeId = audioServiceController.getMediaServiceFacade().getEpisodeAudioUrl();
                    if (itemForRemove.getId().equalsIgnoreCase(episodeId)) {
                        audioServiceController.stopEpisode();
                    }
                }
            }

            // A failed removal is only logged. The list is still rebuilt from the downloader, so
            // it shows whatever the downloader actually holds.
            if (!podcastDownloader.removeItem(itemForRemove.getId())) {
                LogFactory.get().e(DownloadsActivity.class, "Fail to remove item with id : " + itemForRemove.getId());
            }
            applySearchFiler(currentFilter, true);
            listAdapter.notifyDataSetChanged();

        }

        /**
         * Inflates a row only when there is no view to recycle. A recycled view is fully rebound,
         * including its image token and delete-area tag.
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View theView = convertView;
            if (theView == null) {
                LayoutInflater vi = getLayoutInflater();
                theView = vi.inflate(R.layout.podcast_downloads_item, null);
                VerticalViewAdapter.disableDrawingCaches(theView);
            }

            DownloadItem downloadItem = filteredItems.get(position);
            ImageView currentImageView = (ImageView) theView.findViewById(R.id.podcast_imageview);
            refreshImageBackground(downloadItem, currentImageView);
            TextView lineName = (TextView) theView.findViewById(R.id.podcast_title_textview);
            AutoEllipsizedTextView lineDescription = (AutoEllipsizedTextView) theView.findViewById(R.id.podcast_desc_textview);
            TextView lineEpisodeName = (TextView) theView.findViewById(R.id.episode_title_textview);
            loadImage(downloadItem, currentImageView, imageWidth, null);
            lineName.setText(downloadItem.getPodcastName());
            lineDescription.setTextWithEllipsizing(downloadItem.getPodcastDescription());
            lineEpisodeName.setText(downloadItem.getEpisode().getEpisodeTitle());

            ViewGroup downLayout = (ViewGroup) theView.findViewById(R.id.podcast_image_frame_layout);

            RelativeLayout acceptRL = (RelativeLayout) theView.findViewById(R.id.download_accept_delete_area);
            acceptRL.setOnClickListener(removeItemListener);
            // The tag ties this row's delete area to the item now shown, so a recycled view never
            // deletes its earlier item.
            acceptRL.setTag(R.id.tag_downloads_item, downloadItem);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) downLayout.getLayoutParams();
            if (isEdit) {
                // In edit mode the image frame moves left by half its width. With a width of 120
                // px the left margin becomes -60, which makes room for the delete area.
                params.leftMargin = -params.width / 2;
                acceptRL.setVisibility(View.VISIBLE);
                // The header button label is reset on every row bind so that it stays in step with
                // isEdit.
                buttonEdit.setText(R.string.string_done);
            } else {
                params.leftMargin = (int) getResources().getDimensionPixelSize(R.dimen.default_margin);
                acceptRL.setVisibility(View.GONE);
                buttonEdit.setText(R.string.string_edit);
            }

            return theView;
        }
    }
}
