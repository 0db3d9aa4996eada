/*
 * Controls the podcast episode player screen. It keeps the episode to play and an optional preroll
 * URL, and hands them to the inherited audioController. setupView registers the player's layout
 * sizes. It then builds the share, play, seek, download, mute, playlist, text and debug controls,
 * and subscribes them to numbered audio events through the inherited registerListener. The display
 * methods reach specific controls by id to show download progress. Episode-change listeners are
 * kept in a synchronized set and called later through the EpisodeActivity's handler, so
 * setEpisodeActivity must come before fireEpisodeChanged.
 */
package com.mirabex.tunekast3.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.EpisodeActivity;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.ui.controls.PlayerDebugControl;
import com.mirabex.tunekast3.ui.controls.PodcastPlayerDownloadControl;
import com.mirabex.tunekast3.ui.controls.PodcastPlayerMuteButton;
import com.mirabex.tunekast3.ui.controls.PodcastPlayerPlayButton;
import com.mirabex.tunekast3.ui.controls.PodcastPlayerPlaylistControls;
import com.mirabex.tunekast3.ui.controls.PodcastPlayerSeekControl;
import com.mirabex.tunekast3.ui.controls.PodcastPlayerShareButton;
import com.mirabex.tunekast3.ui.controls.PodcastPlayerTextControl;
import com.mirabex.tunekast3.utils.PodcastDownloader;
import com.google.inject.Inject;

import java.io.File;
import java.util.HashSet;

public class PodcastPlayer extends UiController {

    /**
     * Ids of the child controls and their keys in the inherited controls map. The display methods
     * look controls up by these ids.
     */
    public static class Controls {
        public static final int SHARE_BUTTON = 2000;
        public static final int PLAY_BUTTON = 2001;
        public static final int DOWNLOAD_CONTROL = 2002;
        public static final int PLAYLIST_CONTROL = 2003;
        public static final int SEEK_CONTROLS = 2010;
        public static final int MUTE_BUTTON = 2004;
        public static final int TEXT_CONTROL = 2005;
        public static final int TEST = 2100;
    }

    public interface EpisodeChangedListener {
        public void onEpisodeChanged(DownloadItem currentEpisode, DownloadItem newDownloadItem);
    }

    @Inject
    private DataManager dataManager;
    @Inject
    private PodcastDownloader podcastDownloader;
    private RelativeLayout playerView;
    private EpisodeActivity episodeActivity;
    private String prerollUrl;

    /**
     * Every access locks on the set itself. Because it is a HashSet, registering the same listener
     * twice keeps one entry, and the order of notification is not defined.
     */
    private HashSet<EpisodeChangedListener> listeners = new HashSet<EpisodeChangedListener>();

    private boolean disableNextPrevEpisodes;
    private DownloadItem downloadItem;

    public void registerEpisodeChangedListener(EpisodeChangedListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void unregisterEpisodeChangedListener(EpisodeChangedListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Posts one job for each listener to the activity's handler instead of calling listeners
     * directly. The callbacks run after this method returns and outside the lock, so a listener
     * may unregister itself without disturbing this loop.
     */
    public void fireEpisodeChanged(DownloadItem currentItem, DownloadItem newDownloadItem) {
        synchronized (listeners) {
            for (EpisodeChangedListener listener : listeners) {
                episodeActivity.getHandlerWrapper().post(
                        new EpisodeListenerHelper(currentItem, newDownloadItem, listener));
            }
        }
    }

    /**
     * Holds the two episodes and one listener, so that the handler can make the call later.
     */
    private static class EpisodeListenerHelper implements Runnable {
        private DownloadItem newEpisode;
        private DownloadItem currentEpisode;
        private EpisodeChangedListener listener;

        public EpisodeListenerHelper(DownloadItem currentEpisode, DownloadItem newEpisode, EpisodeChangedListener listener) {
            this.newEpisode = newEpisode;
            this.currentEpisode = currentEpisode;
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.onEpisodeChanged(currentEpisode, newEpisode);
        }
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    @Override
    public View getView() {
        return playerView;
    }

    @Override
    public void setView(View view) {
        playerView = (RelativeLayout) view;
    }

    @Override
    public int getCategory() {
        return 20;
    }

    /**
     * Only the episode context from AudioServiceController counts as belonging to this player.
     */
    @Override
    public boolean isMyContext(int context) {
        return context == AudioServiceController.CONTEXT_EPISODE;
    }

    public EpisodeActivity getEpisodeActivity() {
        return episodeActivity;
    }

    public PodcastDownloader getDownloader() {
        return podcastDownloader;
    }

    public void setEpisodeActivity(EpisodeActivity episodeActivity) {
        this.episodeActivity = episodeActivity;
    }

    public String getPrerollUrl() {
        return prerollUrl;
    }

    public boolean isDisableNextPrevEpisodes() {
        return disableNextPrevEpisodes;
    }

    public void setDisableNextPrevEpisodes(boolean disableNextPrevEpisodes) {
        this.disableNextPrevEpisodes = disableNextPrevEpisodes;
    }

    public void setPrerollUrl(String prerollUrl) {
        this.prerollUrl = prerollUrl;
    }

    public void setPodcast(DownloadItem item) {
        downloadItem = item;
    }

    public DownloadItem getDownloadItem() {
        return downloadItem;
    }

    /**
     * Chooses the audio source. A finished download whose file is still on disk plays from that
     * local path. A missing file or an unfinished download falls back to the episode's remote
     * audio URL. A null item does nothing. Every branch passes the same id and preroll, and it
     * sets the current episode after changing the URL.
     */
    public void changeEpisodeToPlayersEpisode() {
        if (downloadItem != null && downloadItem.isDownloadComplete()) {
            File f = new File(downloadItem.getFilePath());
            if (f.exists()) {
                audioController.changeEpisodeUrl(downloadItem.getId(), downloadItem.getFilePath(), prerollUrl);
                audioController.setCurrentEpisode(downloadItem);
            } else {
                audioController.changeEpisodeUrl(downloadItem.getId(), downloadItem.getEpisode().getAudioUrl(), prerollUrl);
                audioController.setCurrentEpisode(downloadItem);
            }
        } else if(downloadItem != null) {
            audioController.changeEpisodeUrl(downloadItem.getId(),downloadItem.getEpisode().getAudioUrl(),prerollUrl);
            audioController.setCurrentEpisode(downloadItem);
        }
    }

    /**
     * Returns true only when the held item's id and audioController.getEpisodeAudioUrl() are both
     * non-empty and equal, ignoring case. Otherwise, including when no item is set, it returns
     * false.
     */
    public boolean whetherAnCurrentEpisodeToPlayer() {
        boolean isTrue = false;
        if(downloadItem != null) {
            String downloadItemId = downloadItem.getId();
            String currentId = audioController.getEpisodeAudioUrl();
            if(!TextUtils.isEmpty(downloadItemId) && !TextUtils.isEmpty(currentId)) {
                if(downloadItemId.equalsIgnoreCase(currentId))
                    isTrue = true;
            }
        }

        return  isTrue;
    }

    @Override
    public void setupView() {
        super.setupView();
        // Runs before the controls are created, so the sizes are registered by the time each
        // control's setupView receives uiCalculations.
        setupPlayerSizes();

        PodcastPlayerShareButton shareButton = new PodcastPlayerShareButton(this, Controls.SHARE_BUTTON);
        shareButton.initialize();
        shareButton.setupView(uiCalculations, playerView);
        controls.put(shareButton.getId(), shareButton);

        PodcastPlayerPlayButton playButton = new PodcastPlayerPlayButton(this, Controls.PLAY_BUTTON);
        playButton.initialize();
        playButton.setupView(uiCalculations, playerView);
        controls.put(playButton.getId(), playButton);

        PodcastPlayerSeekControl seekControl = new PodcastPlayerSeekControl(this, Controls.SEEK_CONTROLS);
        seekControl.initialize();
        seekControl.setupView(uiCalculations, playerView);
        controls.put(seekControl.getId(), seekControl);

        PodcastPlayerDownloadControl downloadControl = new PodcastPlayerDownloadControl(this, Controls.DOWNLOAD_CONTROL);
        downloadControl.initialize();
        downloadControl.setupView(uiCalculations, playerView);
        controls.put(downloadControl.getId(), downloadControl);

        PodcastPlayerMuteButton muteButton = new PodcastPlayerMuteButton(this, Controls.MUTE_BUTTON);
        muteButton.initialize();
        muteButton.setupView(uiCalculations, playerView);
        // The mute button is subscribed to two event codes of its own, apart from the play and
        // seek group below.
        registerListener(300, muteButton);
        registerListener(301, muteButton);
        controls.put(muteButton.getId(), muteButton);

        PodcastPlayerPlaylistControls playlistControls = new PodcastPlayerPlaylistControls(this, Controls.PLAYLIST_CONTROL);
        playlistControls.initialize();
        playlistControls.setupView(uiCalculations, playerView);
        controls.put(playlistControls.getId(), playlistControls);

        PodcastPlayerTextControl textControl = new PodcastPlayerTextControl(this, Controls.TEXT_CONTROL);
        textControl.initialize();
        textControl.setupView(uiCalculations, playerView);
        controls.put(textControl.getId(), textControl);

        PlayerDebugControl test = new PlayerDebugControl(this, Controls.TEST);
        test.initialize();
        test.setupView(uiCalculations, playerView);
        controls.put(test.getId(), test);

        // Play and seek share most event codes, so that both react to the same playback updates.
        // Only the seek control takes code 40.
        registerListener(10, seekControl);
        registerListener(10, playButton);
        registerListener(25, seekControl);
        registerListener(25, playButton);
        registerListener(50, playButton);
        registerListener(50, seekControl);
        registerListener(20, playButton);
        registerListener(20, seekControl);
        registerListener(30, playButton);
        registerListener(30, seekControl);
        registerListener(40, seekControl);
    }

    /**
     * Registers the player root and its four sub-layouts with uiCalculations under their size
     * keys. Each sub-layout is looked up inside playerView, so setView must have been called
     * first.
     */
    private void setupPlayerSizes() {
        uiCalculations.setup(R.id.ui_podcast_player_height, playerView);
        uiCalculations.setup(R.id.ui_main_player_play_controls_height,
                (View) playerView.findViewById(R.id.player_play_controls_layout));
        uiCalculations.setup(R.id.ui_main_player_text_control_height,
                (View) playerView.findViewById(R.id.player_text_controls_layout));

        uiCalculations.setup(R.id.ui_main_player_most_left_button,
                (View) playerView.findViewById(R.id.player_play_left_controls));

        uiCalculations.setup(R.id.ui_main_player_most_right_button,
                (View) playerView.findViewById(R.id.player_play_right_controls));
    }

    /**
     * Relies on setupView having put both controls into the map under these ids, because each
     * lookup is cast straight to its control type.
     */
    public void displayPodcastDownloaded() {
        ((PodcastPlayerDownloadControl) getControl(Controls.DOWNLOAD_CONTROL)).showDownloadComplete();
        ((PodcastPlayerSeekControl) getControl(Controls.SEEK_CONTROLS)).hideLoadingProgress();
    }

    public void displayPodcastNotDownloaded() {
        ((PodcastPlayerDownloadControl) getControl(Controls.DOWNLOAD_CONTROL)).showDownloadNotStarted();
    }

    /**
     * Passes the download percentage on to the download control unchanged.
     */
    public void displayPodcastInLoad(float loadPercent) {
        ((PodcastPlayerDownloadControl) getControl(Controls.DOWNLOAD_CONTROL)).showDownloadInProgress(loadPercent);
    }

    public boolean isCurrentEpisodeDownloading() {
        return false;
    }

    public void stopDownloadCurrentEpisode() {
    }

    public void startDownloadCurrentEpisode() {
    }

    public float getCurrentEpisodeDownloadProgress() {
        return 0;
    }

    public PodcastDownloader getPodcastDownloader() {
        return podcastDownloader;
    }
}
