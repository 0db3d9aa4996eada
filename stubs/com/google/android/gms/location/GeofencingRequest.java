// Stand-in for Google Play services' GeofencingRequest: geofences to add, and which of their
// transitions fire at once for where the device already is.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {

    public static final class Builder {
        private final GeofencingRequest request = new GeofencingRequest();

        public Builder setInitialTrigger(int initialTrigger) {
            request.initialTrigger = initialTrigger;
            return this;
        }

        public Builder addGeofence(Geofence geofence) {
            request.geofences.add(geofence);
            return this;
        }

        /**
         * Builds even with no geofence, unlike Play services, whose build throws on an empty
         * request.
         */
        public GeofencingRequest build() {
            return request;
        }
    }

    final List<Geofence> geofences = new ArrayList<>();
    int initialTrigger = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL;

    private GeofencingRequest() {
    }
}
