// Stand-in for Google Play services' Geofence: a circle that is watched for entering and leaving
// until it expires. Dwelling is not watched.
package com.google.android.gms.location;

import android.os.SystemClock;

public final class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;

    public static final class Builder {
        private final Geofence geofence = new Geofence();

        public Builder setRequestId(String requestId) {
            geofence.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            geofence.latitude = latitude;
            geofence.longitude = longitude;
            geofence.radius = radius;
            return this;
        }

        /** A negative duration never expires. */
        public Builder setExpirationDuration(long millis) {
            geofence.expiresAt = millis < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + millis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            geofence.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * The delay is ignored in this stub, so dwell transitions never fire; Play services uses
         * it to time GEOFENCE_TRANSITION_DWELL.
         */
        public Builder setLoiteringDelay(int millis) {
            return this;
        }

        /**
         * This is ignored here; Play services uses it to decide how soon alerts are delivered.
         */
        public Builder setNotificationResponsiveness(int millis) {
            return this;
        }

        public Geofence build() {
            return geofence;
        }
    }

    private String requestId;
    double latitude;
    double longitude;
    float radius;
    long expiresAt = Long.MAX_VALUE;
    int transitionTypes;

    private Geofence() {
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius
                + " transitions=" + transitionTypes + "]";
    }
}
