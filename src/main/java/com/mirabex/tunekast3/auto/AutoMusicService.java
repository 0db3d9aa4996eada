/*
 * Serves the car's media browser from a menu tree that AutoHelper builds on the first children
 * request, and turns the session's play, pause and stop into calls on the injected
 * AudioServiceController. onCreate must run first: it injects the fields, opens the MediaSession
 * whose token clients connect to, readies the audio controller and starts a CurrentPlayingManager
 * whose updates rewrite the session metadata while the stream plays. playingItem, set only by
 * play, ties these parts together: it picks what onPlay resumes and whether now-playing updates
 * apply.
 */
package com.mirabex.tunekast3.auto;

import android.annotation.TargetApi;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.media.MediaBrowserService;

import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.controllers.BroadcastManager;
import com.mirabex.tunekast3.controllers.CurrentPlayingManager;
import com.mirabex.tunekast3.controllers.ObjectManager;
import com.mirabex.tunekast3.controllers.ObjectManagerHelper;
import com.mirabex.tunekast3.models.CurrentMaster;
import com.mirabex.tunekast3.models.CurrentMasterItem;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.TestPoint;
import com.mirabex.tunekast3.utils.ClosableEntity;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.StorageDAO;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;
import com.google.inject.Key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

/**
 * The app in Android Auto: a media browser over the MediaMenuItem tree that AutoHelper builds
 * (the station's stream and podcasts), playing what the car picks through AudioServiceController,
 * and showing what the station plays now from the current master.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AutoMusicService extends MediaBrowserService implements ClosableEntity, RoboContext {

    @Inject
    private AutoHelper autoHelper;
    @Inject
    private TestingHelper testingHelper;
    @Inject
    private ObjectManagerHelper objectManager;
    @Inject
    private StorageDAO storageDAO;
    @Inject
    private AudioServiceController audioServiceController;

    private MediaSession mediaSession;
    private HandlerWrapper handlerWrapper;
    private CurrentPlayingManager currentPlayingManager;
    /**
     * Built lazily by the first onLoadChildren, or set through setMenuRoot. Browsing and playing
     * look media ids up in it, so onPlayFromMediaId ignores every id until it exists.
     */
    private MediaMenuItem menuRoot;
    /**
     * The last item handed to play, never a test item. While it is null, onPlay starts the stream.
     */
    private MediaMenuItem playingItem;
    private boolean closed;
    private HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

    private BroadcastManager.BroadcastGroupAdapter broadcastGroupAdapter = new BroadcastManager.BroadcastGroupAdapter() {
        @Override
        public String getName() {
            return AutoMusicService.class.getSimpleName();
        }
    };

    /**
     * Runs on each current master update. The session metadata changes only while the stream is
     * the playing item and the master has at least one entry. The first entry supplies the title,
     * subtitle and art, and the media id stays the stream item's so clients still match it to the
     * browsed item. Episode metadata set by play is left as it is.
     */
    private RunnableWithParams<CurrentMaster> currentMasterListener = new RunnableWithParams<CurrentMaster>() {
        @Override
        public void run() {
            CurrentMaster master = getParam();
            if (playingItem != null && playingItem.getType() == MediaMenuItem.MenuItemTypes.STREAM
                    && master != null && master.getSize() > 0) {
                CurrentMasterItem now = master.getCurrentMasterItem(0);
                mediaSession.setMetadata(new MediaMetadata.Builder()
                        .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, playingItem.getMediaId())
                        .putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, now.getLine1())
                        .putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, now.getLine2())
                        .putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, now.getCellImageUrl())
                        .build());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection has to come first: every @Inject field used below, such as objectManager and
        // storageDAO, is null until it runs.
        RoboGuice.getInjector(this).injectMembers(this);
        // Callbacks that AutoHelper runs while loading sub-items go through this wrapper on the
        // main looper; onDestroy disposes it.
        handlerWrapper = new HandlerWrapper(this, new Handler(Looper.getMainLooper()), this);

        mediaSession = new MediaSession(this, AutoMusicService.class.getSimpleName());
        mediaSession.setCallback(sessionCallback);
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // The token is published in onCreate so browser clients can connect, and the session
        // starts stopped with the full action set of setPlaybackState.
        setSessionToken(mediaSession.getSessionToken());
        setPlaybackState(PlaybackState.STATE_STOPPED);

        objectManager.prepareAudioServiceController(this, ObjectManager.Initializer.ON_CREATE, false, storageDAO, null);

        currentPlayingManager = new CurrentPlayingManager(new CurrentPlayingManager.AutoMusicServiceAdapter(this));
        currentPlayingManager.registerListener(currentMasterListener);
        currentPlayingManager.start();
    }

    @Override
    public void onDestroy() {
        // closed is raised before the manager and the wrapper are disposed, and the session is
        // released last.
        closed = true;
        currentPlayingManager.dispose();
        handlerWrapper.dispoce();
        mediaSession.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        testingHelper.test(TestPoint.TestAutoMusicService.GET_MENU_ROOT, this, clientPackageName);
        return new BrowserRoot(MediaMenuItem.createId(MediaMenuItem.MenuItemTypes.ROOT, MediaMenuItem.MenuItemTypes.ROOT_ID), null);
    }

    @Override
    public void onLoadChildren(final String parentId, final Result<List<MediaBrowser.MediaItem>> result) {
        // The tree is built once, on the first request, whatever parent that request names. When
        // the tree already exists, a request for the root only passes through the test hook.
        if (menuRoot == null || menuRoot.getMediaId().equalsIgnoreCase(parentId)) {
            testingHelper.test(TestPoint.TestAutoMusicService.MENU_CHECK_NEED_RELOAD, this, menuRoot);
            if (menuRoot == null) {
                menuRoot = testingHelper.prepareTestData(5810, autoHelper.createMenu(), this);
                testingHelper.test(TestPoint.TestAutoMusicService.MENU_GENERATON_COMPLETE, this, menuRoot);
            }
        }
        // An id that is not found in the tree yields an empty list rather than an error.
        final MediaMenuItem parent = menuRoot.findWithId(parentId);
        if (parent == null) {
            result.sendResult(new ArrayList<MediaBrowser.MediaItem>());
        } else if (autoHelper.needsLoad(parent)) {
            // detach lets this method return before a result exists; MediaBrowserService throws if
            // neither sendResult nor detach has been called by then. The list is sent later from
            // the load's completion runnable.
            result.detach();
            autoHelper.loadSubItems(parent, handlerWrapper, new Runnable() {
                @Override
                public void run() {
                    result.sendResult(createItems(parent));
                }
            });
        } else {
            result.sendResult(createItems(parent));
        }
    }

    /**
     * Turns a node's sub-items into browser items, each flagged either playable or browsable and
     * never both. A node whose sub-items are null gives an empty list.
     */
    private List<MediaBrowser.MediaItem> createItems(MediaMenuItem parent) {
        List<MediaBrowser.MediaItem> items = new ArrayList<MediaBrowser.MediaItem>();
        if (parent.getSubItems() != null) {
            for (MediaMenuItem item : parent.getSubItems()) {
                int flags = isPlayable(item) ? MediaBrowser.MediaItem.FLAG_PLAYABLE : MediaBrowser.MediaItem.FLAG_BROWSABLE;
                items.add(new MediaBrowser.MediaItem(item.createMetadata().getDescription(), flags));
            }
        }
        testingHelper.test(TestPoint.TestAutoMusicService.MENU_DISPLAY_ITEMS, this, parent, items);
        return items;
    }

    /**
     * Only leaves play: a sub-menu stays browsable even when its type is stream or episode, and
     * every other type is browsable.
     */
    private static boolean isPlayable(MediaMenuItem item) {
        return !item.isSubMenu() && (item.getType() == MediaMenuItem.MenuItemTypes.STREAM
                || item.getType() == MediaMenuItem.MenuItemTypes.PODCAST_EPISODE
                || item.getType() == MediaMenuItem.MenuItemTypes.TEST_ITEM);
    }

    private MediaSession.Callback sessionCallback = new MediaSession.Callback() {

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // Before the tree exists, or for an unknown id, the request is dropped without a
            // reply.
            MediaMenuItem item = menuRoot == null ? null : menuRoot.findWithId(mediaId);
            if (item != null) {
                play(item);
            }
        }

        @Override
        public void onPlay() {
            // Only an episode as the last played item is resumed. In every other case, including
            // when nothing has played yet, a new stream item built from STREAM_ID goes to play and
            // becomes playingItem.
            if (playingItem != null && playingItem.getType() == MediaMenuItem.MenuItemTypes.PODCAST_EPISODE) {
                audioServiceController.playEpisode();
                setPlaybackState(PlaybackState.STATE_PLAYING);
            } else {
                play(new MediaMenuItem().type(MediaMenuItem.MenuItemTypes.STREAM).id(MediaMenuItem.MenuItemTypes.STREAM_ID));
            }
        }

        @Override
        public void onPause() {
            // Radio contexts pause or stop the station, and anything else pauses natively; the
            // session reports paused either way.
            if (audioServiceController.isRadioPlaying()) {
                audioServiceController.pauseRadio();
            } else {
                audioServiceController.pauseEpisode();
            }
            setPlaybackState(PlaybackState.STATE_PAUSED);
        }

        @Override
        public void onStop() {
            audioServiceController.stopAnyAudio();
            setPlaybackState(PlaybackState.STATE_STOPPED);
        }
    };

    /**
     * Test items only reach the test hook and leave playingItem and the session unchanged.
     */
    private void play(MediaMenuItem item) {
        if (item.getType() == MediaMenuItem.MenuItemTypes.TEST_ITEM) {
            testingHelper.test(TestPoint.TestAutoMusicService.SELECT_TEST_MENU_ITEM, this, item);
            return;
        }
        playingItem = item;
        if (item.getType() == MediaMenuItem.MenuItemTypes.PODCAST_EPISODE) {
            // Episode items carry their DownloadItem as a tag under AutoHelper.TAG_DOWNLOAD_ITEM.
            audioServiceController.playDownloadItem((DownloadItem) item.getTag(AutoHelper.TAG_DOWNLOAD_ITEM));
        } else {
            audioServiceController.playRadio();
        }
        // The item's own metadata shows first; for the stream, currentMasterListener later
        // replaces it with what the station plays.
        mediaSession.setMetadata(item.createMetadata());
        mediaSession.setActive(true);
        setPlaybackState(PlaybackState.STATE_PLAYING);
    }

    private void setPlaybackState(int state) {
        // Every state change rebuilds the whole state with the same actions, so play from media id
        // stays offered in every state. The position is unknown and the speed is 1.
        mediaSession.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_STOP
                        | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID)
                .setState(state, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1)
                .build());
    }

    public void setMenuRoot(MediaMenuItem menuRoot) {
        this.menuRoot = menuRoot;
    }

    public MediaSession getMediaSession() {
        return mediaSession;
    }

    public HandlerWrapper getHandlerWrapper() {
        return handlerWrapper;
    }

    public BroadcastManager.BroadcastGroupAdapter getBroadcastGroupAdapter() {
        return broadcastGroupAdapter;
    }

    public CurrentMaster getStartCurrentMaster() {
        return (CurrentMaster) storageDAO.restoreData(CurrentMaster.class);
    }

    /**
     * The service is a RoboGuice context, as the current master's manager, built on it, asks.
     */
    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }
}
