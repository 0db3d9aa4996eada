/*
 * Immutable set of expiry conditions: a displacement in metres, a time in seconds and the
 * coordinates of a reference point.
 */
package com.sytabex.sdk.webapi.freckle.model;

public final class ExpiryOptions {

    private final float displacement_metres;
    private final long time_seconds;
    private final double lat;
    private final double lng;

    public ExpiryOptions (float displacement_metres, long time_seconds, double lat, double lng) {

        this.displacement_metres = displacement_metres;
        this.time_seconds = time_seconds;
        this.lat = lat;
        this.lng = lng;
    }

    public float getDisplacement_metres() {
        return displacement_metres;
    }

    /**
     * The value is in seconds; VirtualBeaconsResponse converts it to milliseconds with TimeUnit
     * before storing it on each beacon.
     */
    public long getTime_seconds() {
        return time_seconds;
    }

    public double getLat() {
        return lat;
    }

    /**
     * Named getLong rather than getLng, though it returns the lng field.
     */
    public double getLong() {
        return lng;
    }

    @Override
    public String toString() {
        return "ExpiryOptions{" +
                "displacement_metres=" + displacement_metres +
                ", time_seconds=" + time_seconds +
                ", lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}
