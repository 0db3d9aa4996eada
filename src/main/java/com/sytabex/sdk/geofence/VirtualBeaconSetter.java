/*
 * Registers geofences whose enter and dwell transitions go to the pending intent returned by
 * GeofenceEventService.getIntent. Because removeExisting is false, each pass adds to the regions
 * already registered for that intent instead of replacing them.
 */
package com.sytabex.sdk.geofence;

import android.app.PendingIntent;
import android.content.Context;

import com.sytabex.sdk.beacon.virtual.GeofenceEventService;
import com.sytabex.sdk.log.Logger;
import com.google.android.gms.location.Geofence;

import javax.inject.Inject;

/**
 * Geofence Setter accepts VirtualBeacon {@link rx.Observable}'s and
 * activates a {@link com.google.android.gms.location.Geofence}
 * around each region.
 */
public class VirtualBeaconSetter extends GeofenceSetter {

    @Inject
    public VirtualBeaconSetter(final Context context, final Logger logger) {
        super(context, logger);
    }

    @Override
    int getTransitionTypes() {
        // The bitwise OR combines both flags; GeofenceSetter also uses the combined value as the
        // request's initial trigger.
        return Geofence.GEOFENCE_TRANSITION_ENTER
                | Geofence.GEOFENCE_TRANSITION_DWELL;
    }

    @Override
    PendingIntent getTransitionActionIntent(Context context) {
        return GeofenceEventService.getIntent(context);
    }

    @Override
    protected String getTag() {
        return "VirtualBeaconSetter";
    }

    @Override
    boolean removeExisting() {
        return false;
    }

}
