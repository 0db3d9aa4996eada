// Stand-in for Google Play services' GeofencingEvent: the transition that GeofencingApi sends to a
// geofence's PendingIntent, read back from the intent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_GEOFENCE_TRANSITION";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.EXTRA_GEOFENCE_REQUEST_IDS";

    private final int transition;
    private final List<Geofence> triggeringGeofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        for (String id : intent.getStringArrayListExtra(EXTRA_REQUEST_IDS)) {
            triggeringGeofences.add(new Geofence.Builder().setRequestId(id).build());
        }
    }

    /** Null when the intent carries no geofence transition. */
    public static GeofencingEvent fromIntent(Intent intent) {
        return intent.hasExtra(EXTRA_TRANSITION) ? new GeofencingEvent(intent) : null;
    }

    /** The stand-in sends no error events. */
    public boolean hasError() {
        return false;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
