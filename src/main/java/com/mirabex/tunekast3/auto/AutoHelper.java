/*
 * Builds a tree of MediaMenuItem nodes for Android Auto. createMenu makes the root from the stored
 * station profile and navigation control, and the podcasts branch is filled lazily. Callers check
 * needsLoad on an item being opened and, when it is true, call loadSubItems. That method replaces
 * the item's children with fetched podcasts or episodes, stamps the fetch time used by the next
 * needsLoad check, and always runs the given Runnable when done. Each episode carries a
 * DownloadItem tag with its podcast's details.
 */
package com.mirabex.tunekast3.auto;

import android.content.Context;
import android.text.TextUtils;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.Episode;
import com.mirabex.tunekast3.models.MenuItem;
import com.mirabex.tunekast3.models.NavigationControl;
import com.mirabex.tunekast3.models.Podcast;
import com.mirabex.tunekast3.models.PodcastEpisode;
import com.mirabex.tunekast3.models.PodcastItem;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.StationLoaderHelper;
import com.mirabex.tunekast3.utils.StorageDAO;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import java.net.SocketTimeoutException;

/**
 * Builds the Android Auto menu from the last station the app loaded: the live stream and, when the
 * station's menu has podcasts, its podcasts with their episodes, fetched when first opened.
 */
public class AutoHelper {

    /**
     * Tag of an episode item: the DownloadItem that plays it.
     */
    public static final int TAG_DOWNLOAD_ITEM = 21;

    /**
     * Sub items older than this are fetched again when their item is opened.
     */
    public static final long RELOAD_TIME = 5 * 60 * 1000;

    @Inject
    private Context context;
    @Inject
    private StorageDAO storageDAO;
    @Inject
    private MirabexHttpUtils mirabexHttpUtils;

    /**
     * Restores the profile the station loader last stored, under the key StationLoaderHelper
     * derives from the context. createMenu treats a null result as no station.
     */
    public StationProfile loadStationProfile() {
        return (StationProfile) storageDAO.restoreDataFromFilesWithParam(StationProfile.class,
                StationLoaderHelper.getLastStationProfileKey(context), Boolean.FALSE);
    }

    /**
     * The root: the stream and the podcasts. Without a stored station it holds only an error item.
     */
    public MediaMenuItem createMenu() {
        MediaMenuItem root = new MediaMenuItem().type(MediaMenuItem.MenuItemTypes.ROOT).id(MediaMenuItem.MenuItemTypes.ROOT_ID);
        StationProfile profile = loadStationProfile();
        if (profile == null) {
            root.addSubItem(new MediaMenuItem().type(MediaMenuItem.MenuItemTypes.ERROR)
                    .id(MediaMenuItem.MenuItemTypes.ERROR_ID).title(context.getString(R.string.auto_no_station)));
            return root;
        }
        // With a station, the root takes the station's display name, and its first child is the
        // live stream item.
        root.title(profile.getDisplayStationName());
        root.addSubItem(new MediaMenuItem().type(MediaMenuItem.MenuItemTypes.STREAM).id(MediaMenuItem.MenuItemTypes.STREAM_ID)
                .title(profile.getDisplayStationName()).iconUrl(profile.getIconUrl()));

        // The podcasts entry appears only when the stored navigation menu has an item named
        // exactly "Podcasts" with a next screen URL. That URL is kept as the entry's audio URL,
        // which loadSubItems later fetches.
        NavigationControl navigationControl = (NavigationControl) storageDAO.restoreData(NavigationControl.class);
        MenuItem podcasts = navigationControl == null ? null : navigationControl.findByName("Podcasts");
        if (podcasts != null && !TextUtils.isEmpty(podcasts.getNextScreenUrl())) {
            root.addSubItem(new MediaMenuItem().type(MediaMenuItem.MenuItemTypes.PODCASTS).id(MediaMenuItem.MenuItemTypes.PODCASTS_ID)
                    .title(podcasts.getNextScreenTitle()).audioUrl(podcasts.getNextScreenUrl()).iconUrl(profile.getIconUrl()));
        }
        return root;
    }

    /**
     * Whether the item's sub items come from the network and are missing, or were fetched longer
     * than RELOAD_TIME ago. Sub items put in by other means stay.
     */
    public boolean needsLoad(MediaMenuItem item) {
        // Only podcasts and podcast items load from the network; the stream, episode and error
        // items never do.
        if (item.getType() != MediaMenuItem.MenuItemTypes.PODCASTS && item.getType() != MediaMenuItem.MenuItemTypes.PODCAST) {
            return false;
        }
        if (!item.isSubMenu()) {
            return true;
        }
        // For example, fetched at time t and checked at t + 300001 ms, the age is over RELOAD_TIME
        // of 300000 ms, so the item reloads. An item with children but no timestamp tag is never
        // reloaded.
        return item.hasTag(MediaMenuItem.Tags.TAG_LAST_REQUEST_TIME)
                && System.currentTimeMillis() - (Long) item.getTag(MediaMenuItem.Tags.TAG_LAST_REQUEST_TIME) > RELOAD_TIME;
    }

    /**
     * Fetches the podcasts of a podcasts item, or the episodes of a podcast item, into its sub
     * items, then runs onComplete through the handler, also when the fetch failed.
     */
    public void loadSubItems(final MediaMenuItem item, HandlerWrapper handlerWrapper, final Runnable onComplete) {
        // Any item that is not PODCASTS is treated as a podcast, and its audio URL is fetched as
        // an episode list. This relies on needsLoad limiting calls to these two types.
        if (item.getType() == MediaMenuItem.MenuItemTypes.PODCASTS) {
            mirabexHttpUtils.getPodcast(item.getAudioUrl(), handlerWrapper, new Callback<Podcast>(onComplete) {
                @Override
                public void onReady(Podcast data) {
                    // Old children are dropped before rebuilding, so a reload replaces rather than
                    // appends. This happens only on success, so a failed reload keeps the old
                    // list.
                    item.setSubItems(null);
                    for (PodcastItem podcast : data.getPodcastItems()) {
                        item.addSubItem(new MediaMenuItem().type(MediaMenuItem.MenuItemTypes.PODCAST).id(podcast.getPodcastId())
                                .title(podcast.getPodcastName()).subTitle(podcast.getPodcastDescription())
                                .audioUrl(podcast.getNxtScrnUrl()).iconUrl(podcast.getAnyImageUrl()));
                    }
                    // The timestamp is set after the children are built, starting the RELOAD_TIME
                    // window.
                    item.putTag(MediaMenuItem.Tags.TAG_LAST_REQUEST_TIME, System.currentTimeMillis());
                    onComplete.run();
                }
            });
        } else {
            mirabexHttpUtils.getPodcastEpisodes(item.getAudioUrl(), handlerWrapper, new Callback<PodcastEpisode>(onComplete) {
                @Override
                public void onReady(PodcastEpisode data) {
                    item.setSubItems(null);
                    for (Episode episode : data.getEpisodes()) {
                        // Each DownloadItem copies the podcast's image, name and description from
                        // the response and uses the podcast item's title as the track name, so the
                        // episode's tag carries the podcast details along with the episode.
                        DownloadItem downloadItem = new DownloadItem();
                        downloadItem.setEpisode(episode);
                        downloadItem.setPodcastImgUrl(data.getImgUrl());
                        downloadItem.setPodcastImgMd5(data.getImgUrlMd5());
                        downloadItem.setPodcastImgHeight(data.getImgHeight());
                        downloadItem.setPodcastImgWidth(data.getImgWidth());
                        downloadItem.setPodcastName(data.getPodcastName());
                        downloadItem.setPodcastDescription(data.getPodcastDescription());
                        downloadItem.setTrackName(item.getTitle());
                        // Episode items reuse the podcast item's icon and show its title as their
                        // subtitle.
                        item.addSubItem(new MediaMenuItem().type(MediaMenuItem.MenuItemTypes.PODCAST_EPISODE).id(episode.getId())
                                .title(episode.getEpisodeTitle()).subTitle(item.getTitle()).audioUrl(episode.getAudioUrl())
                                .iconUrl(item.getIconUrl()).withTag(TAG_DOWNLOAD_ITEM, downloadItem));
                    }
                    item.putTag(MediaMenuItem.Tags.TAG_LAST_REQUEST_TIME, System.currentTimeMillis());
                    onComplete.run();
                }
            });
        }
    }

    /**
     * Shared failure handling for both fetches. Subclasses provide only onReady and must run
     * onComplete there themselves, as both do.
     */
    private abstract static class Callback<T> implements DataCallback<T> {
        private final Runnable onComplete;

        Callback(Runnable onComplete) {
            this.onComplete = onComplete;
        }

        @Override
        public void onTimeout(SocketTimeoutException e) {
            onError(e);
        }

        /**
         * On error the item's children and timestamp are left untouched, so a stale list stays
         * usable and needsLoad keeps reporting it as due. onComplete still runs, so a waiting
         * caller is released.
         */
        @Override
        public void onError(Exception e) {
            LogFactory.get().e(AutoHelper.class, "Fail to load Android Auto menu items", e);
            onComplete.run();
        }
    }
}
