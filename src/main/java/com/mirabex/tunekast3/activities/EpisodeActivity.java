/*
 * Shows one podcast episode: it parses the episode passed as JSON in the launching intent, prefers
 * the downloaded copy with the same id, and builds a player view for it through the UI manager.
 * While resumed, it listens to the downloader for that episode's status and progress and maps each
 * event to one of the player's display states. It also listens to the player for episode changes,
 * swapping the title and artwork when the episode changes. Listeners are registered in onResume
 * and removed in onPause, and the player is handed back to the UI manager only when the activity
 * is finishing. A share menu and an ad banner sit alongside, and back closes an open share menu
 * before leaving.
 */
package com.mirabex.tunekast3.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admarvel.android.ads.AdMarvelView;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.parsers.DownloadItemParser;
import com.mirabex.tunekast3.ui.PodcastPlayer;
import com.mirabex.tunekast3.ui.ShareController;
import com.mirabex.tunekast3.utils.CustomToast;
import com.mirabex.tunekast3.utils.JSONSharedPreferencesStorage;
import com.mirabex.tunekast3.utils.PodcastDownloader;
import com.mirabex.tunekast3.utils.StationLoaderHelper;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import roboguice.inject.InjectView;

/**
 * This activity displays a podcast episode.
 *
 */
public class EpisodeActivity extends BaseAdActivity {

    /**
     * Read in onCreate and passed on to the player when it is created.
     */
    public static final String EXTRA_DISABLE_NEXT_PREV_EPISODE = "EXTRA_DISABLE_NEXT_PREV_EPISODE";
    public static final String EXTRA_USE_DOWNLOADS = "EXTRA_USE_DOWNLOADS";
    public static final String SHARED_EPISODE_PLAY_ID = "SHARED_EPISODE_PLAY_ID";
    public static final String SHARED_EPISODE_IS_PLAY_FILE = "SHARED_EPISODE_IS_PLAY_FILE";
    public static final String SHARED_LAST_ADDED_PLAY_ID = "SHARED_LAST_ADDED_PLAY_ID";
    public static final String SHARED_LAST_ADDED_IS_PLAY_FILE = "SHARED_LAST_ADDED_IS_PLAY_FILE";

    /**
     * The episode on screen. onCreate may replace it with the local download, changeDownloadItem
     * replaces it on an episode change, and the status listener replaces it on error or
     * completion. Listeners compare its id case-insensitively against incoming items.
     */
    private DownloadItem downloadItem;
    /**
     * Kept apart from downloadItem so onPause unregisters under the same key used in onResume,
     * even if the shown episode changed in between.
     */
    private String progressListenerId;
    private boolean disableNextPrevEpisode = false;
    /**
     * Stays null when onCreate could not get an episode; onResume and onPause check this to skip
     * all listener work.
     */
    private PodcastPlayer podcastPlayer;
    private ShareController shareController;

    /**
     * Activated in onResume and cancelled in onPause, so image loads only run while the activity
     * is in the foreground.
     */
    @Inject
    @Named("current_master")
    private AtlasCache oneImageAtlasCache;

    @InjectView(R.id.episode_header_layout)
    private View buttonArea;
    @InjectView(R.id.header_title_textview)
    private TextView titleTextView;
    @InjectView(R.id.header_back_button)
    private Button headerBackButton;
    @InjectView(R.id.episode_imageview)
    private ImageView episodeImageView;
    @InjectView(R.id.episode_layout)
    private ViewGroup episodeLayout;
    @InjectView(R.id.episode_player_relative_layout)
    private ViewGroup episodePlayerLayout;
    @InjectView(R.id.admarvel_view)
    private AdMarvelView adMarvelView;
    @InjectView(R.id.admarvel_container)
    private RelativeLayout adMarvelContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.episode_activity);

        // The episode arrives as JSON under the DownloadItem simple class name; if parsing yields
        // null or an item without an episode, the else branch closes the activity.
        String jsonData = getIntent().getStringExtra(DownloadItem.class.getSimpleName());
        downloadItem = new DownloadItemParser().parse(jsonData);
        disableNextPrevEpisode = getIntent().getBooleanExtra(EXTRA_DISABLE_NEXT_PREV_EPISODE, false);

        if (downloadItem != null && downloadItem.getEpisode() != null) {
            String id = downloadItem.getId();
            // A downloaded copy with the same id replaces the parsed item, so the player starts
            // from the local download state.
            DownloadItem localItem = podcastDownloader.findItemInDownloads(id);
            if (localItem != null) {
                downloadItem = localItem;
            }
            String preroll = StationLoaderHelper.getPrerollAudioUrl(this);

            podcastPlayer = uiManager.createPodcastPlayer(this, downloadItem, preroll, disableNextPrevEpisode);

            // Safe to dereference the episode here because the enclosing check guarantees it is
            // non-null.
            changeDownloadItem(downloadItem);

            setupListeners();

            initializeAdBanner();

        } else {
            LogFactory.get().e(EpisodeActivity.class, "Start Episode activity, start episode is null -> close activity");
            CustomToast.showToast(this, "Fail to get Episode");
            // Finishing is posted to the handler, so it runs after onCreate returns.
            handlerWrapper.post(new Runnable() {
                @Override
                public void run() {
                    EpisodeActivity.this.finish();
                }
            });
        }

    }

    /**
     * Changes a current episode to another and updates a current view
     *
     * @param newDownloadItem - a new Episode
     */
    private void changeDownloadItem(DownloadItem newDownloadItem) {
        downloadItem = newDownloadItem;
        titleTextView.setText(downloadItem.getEpisode().getEpisodeTitle());
        // The artwork loads asynchronously and the callback runs on the handler. A null drawable
        // leaves the previous image in place.
        oneImageAtlasCache.loadOrGetDrawable(
                downloadItem.getPodcastImgUrl(),
                null, null, null, null, false,
                null,
                new AtlasCache.LoadDrawableCallback() {
                    @Override
                    public void loaded(Drawable drawable, Object context) {
                        if (drawable != null) {
                            episodeImageView.setImageDrawable(drawable);
                        }
                    }
                },
                handlerWrapper.getHandler());
    }

    @Override
    protected void onResume() {
        super.onResume();

        oneImageAtlasCache.activate();

        // No episode was loaded; the activity is about to finish
        if (podcastPlayer == null) {
            return;
        }

        podcastDownloader.registerStatusListener(statusListener);
        // Progress listeners are keyed by episode id, so only progress for this id is delivered
        // here.
        progressListenerId = downloadItem.getId();
        podcastDownloader.registerProgressListeer(progressListenerId, progressListener);

        updateAudio();

        // The episode change listener is registered only when whetherAnCurrentEpisodeToPlayer is
        // true; onPause unregisters it either way.
        if (podcastPlayer.whetherAnCurrentEpisodeToPlayer()) {
            podcastPlayer.registerEpisodeChangedListener(episodeChangedListener);
        }
    }

    /**
     * Updates a podcast player's view depending on whether the podcast downloading or no
     */
    public void updateAudio() {
        // When the downloader is not ready nothing changes; statusListener.onReady calls this
        // again once it is, so the view catches up.
        if (podcastDownloader.isReady()) {
            PodcastDownloader.DownloadStatus status = podcastDownloader.getItemStatus(downloadItem.getId());

            // States 0 show not downloaded, 1 shows status.progress, 3 shows loading at zero, and
            // 2 and 4 show downloaded; any other value leaves the view as it was.
            switch (status.state) {

                case 0:
                    podcastPlayer.displayPodcastNotDownloaded();
                    break;

                case 1:
                    podcastPlayer.displayPodcastInLoad(status.progress);
                    break;

                case 2:
                    podcastPlayer.displayPodcastDownloaded();
                    break;

                case 3:
                    podcastPlayer.displayPodcastInLoad(0);
                    break;

                case 4:
                    podcastPlayer.displayPodcastDownloaded();
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        // The listeners are removed before super.onPause so no download event reaches this
        // activity while it is paused.
        if (podcastPlayer != null) {
            podcastDownloader.unregisterStatusListener(statusListener);
            podcastDownloader.unregisterProgressListener(progressListenerId, progressListener);
            podcastPlayer.unregisterEpisodeChangedListener(episodeChangedListener);
        }

        super.onPause();

        oneImageAtlasCache.cancelAll();

        // A paused but not finishing activity keeps its player, so onResume can register on it
        // again.
        if (isFinishing() && podcastPlayer != null) {
            uiManager.removePodcastPlayer(podcastPlayer);
        }
    }

    private void setupListeners() {
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EpisodeActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dropping the drawable releases the view's reference to the cached image before the
        // activity is destroyed.
        if (episodeImageView != null) {
            episodeImageView.setImageDrawable(null);
        }

        super.onDestroy();
    }

    private void expandTouchAreas() {
        expandTouchArea(buttonArea, headerBackButton);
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
        // The banner settings are read from preferences as JSON stored under a fixed key.
        AdRequestProperties result = JSONSharedPreferencesStorage.get("SHARED_PAGE_MASTER_AD_PROPERTIES", AdRequestProperties.class, preferences);
        return result;
    }


    public void openShareMenu() {
        // Guards against creating a second share menu over one that is already open.
        if (shareController != null && shareController.isOpen()) {
            LogFactory.get().w(EpisodeActivity.class, "Share menu is open!");
            return;
        }

        RelativeLayout shareLayout = (RelativeLayout) findViewById(R.id.episode_share_layout);
        // Track and logo come from the player's current item rather than downloadItem, so the
        // share reflects whatever episode the player holds.
        String track = podcastPlayer.getDownloadItem().getTrackName();
        String url = dataManager.getStationProfile().getAppSharingUrl();
        String station = dataManager.getStationProfile().getDisplayStationName();
        String logo = podcastPlayer.getDownloadItem().getPodcastImgUrl();
        shareController = uiManager.createShareMenu(EpisodeActivity.this, handlerWrapper, shareLayout, 2, track, logo, url,
                null, station);
    }

    public void closeShareMenu() {
        uiManager.removeShareMenu();
        // Clearing the reference makes onBackPressed fall through to normal back handling and lets
        // the next openShareMenu build a new menu.
        shareController = null;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open share menu; only a second press leaves the activity.
        if (shareController != null && shareController.isOpen()) {
            closeShareMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Listener which listens the changing an episode to play
     */
    PodcastPlayer.EpisodeChangedListener episodeChangedListener = new PodcastPlayer.EpisodeChangedListener() {
        @Override
        public void onEpisodeChanged(DownloadItem currentEpisode, DownloadItem newEpisode) {
            // The title and artwork follow the player only while whetherAnCurrentEpisodeToPlayer
            // holds; otherwise the screen keeps its episode.
            if (podcastPlayer != null && podcastPlayer.whetherAnCurrentEpisodeToPlayer()) {
                changeDownloadItem(newEpisode);
            }
        }
    };

    /**
     * Listener which listens download progress
     */
    private PodcastDownloader.ProgressListener progressListener = new PodcastDownloader.ProgressListener() {

        @Override
        public void onUpdated(DownloadItem item, int totalReaded) {
        }

        @Override
        public void onProgress(DownloadItem item, float progress) {

            // Progress is applied only when the item's id matches the shown episode, ignoring
            // case. For example, ids "abc" and "ABC" both match.
            if ((downloadItem.getId()).equalsIgnoreCase(item.getId())) {
                podcastPlayer.displayPodcastInLoad(progress);
            }
        }
    };

    /**
     * Listener which listens a status of downloading - started, error, canceled, complete, etc.
     */
    private PodcastDownloader.StatusListener statusListener = new PodcastDownloader.StatusListener() {

        @Override
        public void onReady() {
            // Fired once the downloader becomes ready, re-running the state mapping that
            // updateAudio skipped while it was not.
            updateAudio();
        }


        @Override
        public void onItemError(DownloadItem item, Object error) {
            // Events for other episodes are ignored. On a match, the downloader's item replaces
            // downloadItem before the view is updated.
            if ((downloadItem.getId()).equalsIgnoreCase(item.getId())) {
                downloadItem = item;
                podcastPlayer.displayPodcastDownloaded();
                Toast.makeText(EpisodeActivity.this, "Download Error", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onItemComplete(DownloadItem item) {
            if ((downloadItem.getId()).equalsIgnoreCase(item.getId())) {
                downloadItem = item;

                // The player receives the completed item first, so its display and
                // changeEpisodeToPlayersEpisode work from the downloaded copy.
                podcastPlayer.setPodcast(item);
                podcastPlayer.displayPodcastDownloaded();
                Toast.makeText(EpisodeActivity.this, "Download complete", Toast.LENGTH_LONG).show();

                // changeEpisodeToPlayersEpisode is called only when the audio service reports
                // paused or stopped, and not otherwise.
                if (podcastPlayer.whetherAnCurrentEpisodeToPlayer() && audioServiceController.isPausedOrStopped()) {
                    podcastPlayer.changeEpisodeToPlayersEpisode();
                }
            }
        }

        @Override
        public void onItemCanceled(DownloadItem item) {

            if ((downloadItem.getId()).equalsIgnoreCase(item.getId())) {
                // A cancelled download for this episode returns the player to its not-downloaded
                // state.
                podcastPlayer.displayPodcastNotDownloaded();
            }
        }

        @Override
        public void onItemAdded(DownloadItem item) {

            if ((downloadItem.getId()).equalsIgnoreCase(item.getId())) {
                // A newly added download for this episode shows loading at zero until the first
                // progress event arrives.
                podcastPlayer.displayPodcastInLoad(0.0f);
            }
        }
    };


}
