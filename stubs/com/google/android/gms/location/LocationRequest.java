// Stand-in for Google Play services' LocationRequest: how often and how far apart fused locations
// are wanted. Android's providers are all asked alike, whatever the priority; the fastest interval
// is the least time between two locations.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long fastestInterval = 600000;
    private float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    /**
     * The interval is ignored here, unlike Play services, which keeps it; only the fastest
     * interval paces updates.
     */
    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    long getFastestInterval() {
        return fastestInterval;
    }

    float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
