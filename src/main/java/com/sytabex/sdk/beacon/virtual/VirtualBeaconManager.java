/*
 * Singleton BeaconManager whose start launches GeofenceRefreshService only when the refresh store
 * reports that the virtual beacon list has expired; stop does nothing. The Context is held weakly,
 * so the manager does not keep it alive.
 */
package com.sytabex.sdk.beacon.virtual;

import android.content.Context;

import com.sytabex.sdk.beacon.BeaconManager;
import com.sytabex.sdk.beacon.refresh.RefreshStore;
import com.sytabex.sdk.log.Logger;

import java.lang.ref.WeakReference;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VirtualBeaconManager implements BeaconManager {

    private final String TAG = "VirtualBeaconManager";

    private WeakReference<Context> context;
    private RefreshStore refresh_store;
    private Logger logger;


    @Inject
    public VirtualBeaconManager(Context context, RefreshStore refreshStore, Logger logger) {
        this.context = new WeakReference<>(context);
        this.refresh_store = refreshStore;
        this.logger = logger;
    }


    /**
     * Synchronized, so concurrent start calls run the expiry check and the service launch one
     * after another, not interleaved.
     */
    @Override
    public synchronized void start() {
        logger.d(TAG, "start");
        if (refresh_store.virtualBeaconListExpired()) {
            context.get().startService(GeofenceRefreshService.getIntent(context.get()));
        }
    }

    @Override
    public void stop() { }
}
