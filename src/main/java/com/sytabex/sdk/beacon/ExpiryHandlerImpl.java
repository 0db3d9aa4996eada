/*
 * Handles expiry options for either list type by registering an exit geofence around the given
 * point and scheduling a one-shot timer that starts the matching refresh service. Beacon options
 * go to the BEACON_EXPIRY setter and BeaconRefreshService; virtual-beacon options go to the
 * VIRTUAL_BEACON_EXPIRY setter and GeofenceRefreshService. The two paths share setDelayedRefresh
 * and getExpiryGeofence, and differ only in request ID, setter and service intent.
 */
package com.sytabex.sdk.beacon;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.sytabex.sdk.beacon.alt.BeaconRefreshService;
import com.sytabex.sdk.beacon.virtual.GeofenceRefreshService;
import com.sytabex.sdk.geofence.GeofenceSetter;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.freckle.model.ExpiryOptions;
import com.google.android.gms.location.Geofence;

import dagger.Lazy;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import rx.Observable;
import rx.functions.Action1;

/**
 * Class used to handle the expiry of Beacons and VirtualBeacon
 * lists as requested by webservice responses.
 *
 * Two {@link GeofenceSetter} instances are injected:
 * One configured for Beacon expiry with a request ID of BEACON_EXPIRY
 * One configured for VirtualBeacon expiry with a request ID of VIRTUAL_BEACON_EXPIRY
 */
public class ExpiryHandlerImpl implements ExpiryHandler {

    private Context context;
    /**
     * Lazy, so each setter is created only when its list type is first handled.
     */
    private Lazy<GeofenceSetter> beacon_expiry_geofence_setter;
    private Lazy<GeofenceSetter> vb_expiry_geofence_setter;
    private final String TAG = "ExpiryHandler";
    private Logger logger;

    @Inject public ExpiryHandlerImpl(Context context,
                              @Named("BEACON_EXPIRY") Lazy<GeofenceSetter> beacon_expiry_geofence_setter,
                              @Named("VIRTUAL_BEACON_EXPIRY") Lazy<GeofenceSetter> vb_expiry_geofence_setter,
                              Logger logger) {
        this.context = context;
        this.beacon_expiry_geofence_setter = beacon_expiry_geofence_setter;
        this.vb_expiry_geofence_setter = vb_expiry_geofence_setter;
        this.logger = logger;
    }

    @Override public void onExpiryOptions(Expires options) {
        // Null options are ignored. A type matching neither constant is logged but otherwise
        // ignored.
        if (options != null) {
            logger.d(TAG, "onExpiryOptions", options.toString());
            if (options.getType() == Expires.TYPE_BEACONS) {
                onNewBeacons(options.getExpiryOptions());
            }
            else if (options.getType() == Expires.TYPE_VIRTUAL_BEACONS) {
                onNewVirtualBeacons(options.getExpiryOptions());
            }
        }
    }

    private void onNewBeacons(ExpiryOptions expiry_options) {
        logger.d(TAG, "onNewBeacons", expiry_options.toString());

        // The request ID is the same string as this setter's qualifier.
        beacon_expiry_geofence_setter.get().onNext(getExpiryGeofence("BEACON_EXPIRY", expiry_options));

        // Set a delayed start of the BeaconRefreshService
        Intent serviceIntent = BeaconRefreshService.getIntent(context);
        setDelayedRefresh(serviceIntent, expiry_options);
    }

    private void onNewVirtualBeacons(ExpiryOptions expiry_options) {
        logger.d(TAG, "onNewVirtualBeacons", expiry_options.toString());

        vb_expiry_geofence_setter.get().onNext(getExpiryGeofence("VIRTUAL_BEACON_EXPIRY", expiry_options));

        // Set a delayed start of the GeofenceRefreshService
        Intent serviceIntent = GeofenceRefreshService.getIntent(context);
        setDelayedRefresh(serviceIntent, expiry_options);
    }

    private void setDelayedRefresh(final Intent serviceIntent, ExpiryOptions expiry_options) {
        logger.d(TAG, "setDelayedRefresh", expiry_options.toString());

        // interval(n, SECONDS).take(1) fires once after n seconds on RxJava's computation
        // scheduler, then completes; for example, 600 starts the service ten minutes after this
        // call. The subscription is not kept, so each call schedules its own independent start.
        Observable.interval(expiry_options.getTime_seconds(), TimeUnit.SECONDS)
                .take(1)
                .subscribe(new Action1<Long>() {
                    @Override public void call(Long aLong) {
                        logger.d(TAG, "REFRESH STARTING");
                        context.startService(serviceIntent);
                    }
                });
    }

    /** Expiry geofences expire after 3 days regardless
     **/
    @NonNull private Geofence getExpiryGeofence(String type, ExpiryOptions expiry_options) {
        // The circle uses the options' coordinates and a radius in metres, and only exit
        // transitions are reported. Responsiveness is given in milliseconds: 5 minutes is 300000,
        // which fits the int cast.
        return new Geofence.Builder()
                .setRequestId(type)
                .setCircularRegion(expiry_options.getLat(), expiry_options.getLong(),
                        expiry_options.getDisplacement_metres())
                .setExpirationDuration(TimeUnit.DAYS.toMillis(3))
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                .setNotificationResponsiveness((int)TimeUnit.MINUTES.toMillis(5))
                .build();
    }

}
