/*
 * Tells the polling layer how to fetch, compare and finish a CurrentMaster. load can add stream
 * metadata to the URL as a stream_meta parameter, then fetches through MirabexHttpUtils. On
 * success it saves the interstitial ad settings before passing the result to the caller's
 * callback. isUpdated decides whether a new result replaces the old one. loadAdditionalContent
 * loads each item's cell image on a lazily created four-thread pool and runs the callback when the
 * last load finishes. The breaking-news JSON field is state kept here for
 * CurrentPlayingPollingController.
 */
package com.mirabex.tunekast3.polling;

import android.content.Context;

import com.mirabex.tunekast3.data.MetadataStorage;
import com.mirabex.tunekast3.models.AdInterstitialData;
import com.mirabex.tunekast3.models.CurrentMaster;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.StorageDAO;
import com.mirabex.tunekast3.utils.ads.InterstitialController;
import com.axhive.cache.atlas.ImageLoader;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CurrentMasterModelAdapter implements MetadataDrivenModelAdapter<CurrentMaster> {

    private static final int THREAD_POOL_SIZE = 4;

    @Inject
    private MetadataStorage metadataStorage;

    /**
     * Created on first use by getExecutor and reused for every later batch of image loads.
     */
    private Executor executor;

    @Inject
    private MirabexHttpUtils mirabexHttpUtils;

    @Inject
    private InterstitialController interstitialController;

    @Inject
    private ImageLoader imageLoader;

    @Inject
    private Context context;

    private int mainLayoutWidth;

    /**
     * Only stored and returned here; load reads stream metadata from metadataStorage, not from
     * this field.
     */
    private String metadata = "";

    /**
     * When true, load adds stream metadata to the URL, and isUpdated treats every non-null result
     * as changed.
     */
    private boolean hasMetadata = false;

    /**
     * Number of item images still loading; worker threads decrement it under the adapter's lock.
     */
    private int counterImages;

    /**
     * Last breaking-news JSON applied by CurrentPlayingPollingController, which compares against
     * it to skip repeats and sets it to null when breaking news ends.
     */
    private String currentBreakingNewsJSON = "";

    @Override
    public int getPollingTime(final CurrentMaster model) {
        return model.getPollingTime();
    }

    public String getCurrentBreakingNewsJSON() {
        return currentBreakingNewsJSON;
    }

    public void setCurrentBreakingNewsJSON(final String currentBreakingNewsJSON) {
        this.currentBreakingNewsJSON = currentBreakingNewsJSON;
    }

    @Override
    public String getPollingUrl(final CurrentMaster model) {
        return model.getPollingURL();
    }

    @Inject
    StorageDAO storageDAO;

    @Override
    public void load(String url, int caseOfLoading, final DataCallback<CurrentMaster> callback) {

        if (this.hasMetadata) {
            String data = metadataStorage.get();
            // A null from storage is sent as empty text, so the parameter is still added as
            // StreamTitle='';.
            if (data == null) {
                data = "";
            }
            // Wraps the text and URL-encodes it as UTF-8. For example, stored text Song becomes
            // StreamTitle='Song'; and then StreamTitle%3D%27Song%27%3B in the stream_meta
            // parameter.
            data = "StreamTitle='" + data + "';";
            try {
                url = MirabexHttpUtils.replaceParameter(url, "stream_meta", URLEncoder.encode(data, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                LogFactory.get().e(CurrentMasterModelAdapter.class, "Encoding error!", e);
            }
        }

        final DataCallback<CurrentMaster> localCallback = callback;
        // Wraps the caller's callback so that a successful result first updates the interstitial
        // preferences; timeouts and errors pass straight through.
        final DataCallback<CurrentMaster> customCallback = new DataCallback<CurrentMaster>() {

            @Override
            public void onTimeout(final SocketTimeoutException exc) {
                localCallback.onTimeout(exc);
            }

            @Override
            public void onReady(final CurrentMaster data) {
                // save interstitial data if it is available
                if (data != null) {
                    // Marks the interstitial data as loaded and saves its parameters, partner id
                    // and site id, then stores the poll value separately. A null result saves
                    // nothing but is still forwarded.
                    final AdInterstitialData adInterstitialData = new AdInterstitialData();
                    adInterstitialData.setLoadComplete(true);
                    adInterstitialData.setParameters(data.getAdInterstitialImageParameters());
                    adInterstitialData.setPartnerId(data.getAdInterstitialImagePartnerId());
                    adInterstitialData.setSiteId(data.getAdInterstitialImageSiteId());
                    CurrentMasterModelAdapter.this.interstitialController.prefs().saveAdInterstitialData(adInterstitialData);
                    CurrentMasterModelAdapter.this.interstitialController.prefs().adInterstitialPool().set(data.getAdInterstitialPoll());
                }
                localCallback.onReady(data);
            }

            @Override
            public void onError(final Exception e) {
                localCallback.onError(e);
            }
        };
        // Passes null as the second argument, where InterstitialAdSyncModelAdapter passes its
        // HandlerWrapper.
        this.mirabexHttpUtils.getCurrentMaster(url, null, customCallback);
    }

    /**
     * A null new value never counts as an update. With metadata on, every non-null result counts.
     * Otherwise equals decides, so oldVal must not be null on that branch.
     */
    @Override
    public boolean isUpdated(final CurrentMaster oldVal, final CurrentMaster newVal) {
        boolean result;
        if (newVal == null) {
            result = false;
            LogFactory.get().i(CurrentMasterModelAdapter.class, "New value is null, No need to udpate, wait next pooling time");
        } else if (this.hasMetadata) {
            result = true;
        } else {
            result = !oldVal.equals(newVal);
            if (result) {
                LogFactory.get().i(CurrentMasterModelAdapter.class, "Need to udpate");
            } else {
                LogFactory.get().i(CurrentMasterModelAdapter.class, "No need to udpate");
            }
        }

        return result;
    }

    @Override
    public void loadAdditionalContent(final CurrentMaster data, final int caseOfLoading, final Runnable callback) {

        // The counter starts at the item count. Each finished image load decrements it, and the
        // task that brings it to zero runs the callback.
        counterImages = data.getCurrentMasterItems().size();
        LogFactory.get().i(CurrentMasterModelAdapter.class, "count of images = " + counterImages);

        final int count = counterImages;
        // Runs the callback here only when there are no items, because the loop then starts no
        // tasks.
        checkLoadFinish(callback);
        for (int i = 0; i < count; i++) {
            // Copied into a final local so the anonymous Runnable can capture the index.
            final int ii = i;

            getExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    imageLoader.loadImage(data.getCurrentMasterItem(ii).getCellImageUrl(),
                            MirabexAppUtils.encodeParameter(data.getCurrentMasterItem(ii).getCellImageUrl()), data.getCurrentMasterItem(ii).getCellImageMd5(), true);

                    final boolean done;
                    synchronized (CurrentMasterModelAdapter.this) {
                        // The pre-decrement under the lock means exactly one task sees zero. With
                        // 3 items the counter goes 3, 2, 1, 0, and only the last task to finish
                        // runs the callback.
                        done = --counterImages == 0;
                    }

                    LogFactory.get().i(CurrentPlayingPollingController.class, "Additional loaded");

                    if (done) {
                        callback.run();
                    }

                }
            });
        }
    }

    /**
     * Runs the callback immediately only if no image loads are pending.
     */
    private void checkLoadFinish(final Runnable callback) {
        if (counterImages == 0) {
            callback.run();
        }
    }

    @Override
    public boolean hasMetadata() {
        return this.hasMetadata;
    }

    @Override
    public void setHasMetadata(final boolean hasMetadata) {
        this.hasMetadata = hasMetadata;

    }

    @Override
    public String getMetadata() {
        return this.metadata;
    }

    @Override
    public void setMetadata(final String metadata) {
        this.metadata = metadata;
    }

    public void setMainLayoutWidth(final int mainLayoutWidth) {
        this.mainLayoutWidth = mainLayoutWidth;
    }

    /*
     * Helper methods
     */

    private Executor getExecutor() {
        if (this.executor == null) {
            this.executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        }
        return this.executor;
    }


}
