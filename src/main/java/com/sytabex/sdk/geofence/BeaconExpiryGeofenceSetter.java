/*
 * Geofence setter that sends exit transitions to BeaconRefreshService's pending intent. Because
 * removeExisting returns true, every registration pass first asks to remove the geofences already
 * registered for that same intent, then adds the queued ones.
 */
package com.sytabex.sdk.geofence;

import android.app.PendingIntent;
import android.content.Context;

import com.sytabex.sdk.beacon.alt.BeaconRefreshService;
import com.sytabex.sdk.log.Logger;
import com.google.android.gms.location.Geofence;

import javax.inject.Inject;

public final class BeaconExpiryGeofenceSetter extends GeofenceSetter {

    @Inject
    public BeaconExpiryGeofenceSetter(final Context context, final Logger logger) {
        super(context, logger);
    }

    @Override
    int getTransitionTypes() {
        // GeofenceSetter also uses this value as each request's initial trigger.
        return Geofence.GEOFENCE_TRANSITION_EXIT;
    }

    @Override
    PendingIntent getTransitionActionIntent(Context context) {
        return BeaconRefreshService.getPendingIntent(context);
    }

    @Override
    boolean removeExisting() {
        return true;
    }

    @Override
    String getTag() {
        return "BeaconExpiryGeofenceSetter";
    }

}
