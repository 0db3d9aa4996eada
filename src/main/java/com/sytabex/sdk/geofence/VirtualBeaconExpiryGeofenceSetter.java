/*
 * Sets up geofences the same way as BeaconExpiryGeofenceSetter, exit-triggered and removing
 * existing ones first, but transitions go to GeofenceRefreshService's pending intent. So leaving a
 * registered region fires that service's intent, and each new pass replaces the geofences
 * registered earlier for it.
 */
package com.sytabex.sdk.geofence;

import android.app.PendingIntent;
import android.content.Context;

import com.sytabex.sdk.beacon.virtual.GeofenceRefreshService;
import com.sytabex.sdk.log.Logger;
import com.google.android.gms.location.Geofence;

import javax.inject.Inject;

/**
 * Geofence Setter accepts VirtualBeacon {@link rx.Observable}'s and
 * activates a {@link com.google.android.gms.location.Geofence}
 * around each region.
 */
public final class VirtualBeaconExpiryGeofenceSetter extends GeofenceSetter {

    @Inject
    public VirtualBeaconExpiryGeofenceSetter(final Context context, final Logger logger) {
        super(context, logger);
    }

    @Override
    int getTransitionTypes() {
        return Geofence.GEOFENCE_TRANSITION_EXIT;
    }

    @Override
    PendingIntent getTransitionActionIntent(Context context) {
        return GeofenceRefreshService.getPendingIntent(context);
    }

    @Override
    protected String getTag() {
        return "VirtualBeaconExpiryGeofenceSetter";
    }

    @Override
    boolean removeExisting() {
        // Returning true makes every processQueue pass request removal of this intent's geofences
        // before adding the new ones.
        return true;
    }

}
