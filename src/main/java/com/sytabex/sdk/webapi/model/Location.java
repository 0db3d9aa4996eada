/*
 * Takes an immutable snapshot of an Android location fix. The constructor copies position,
 * altitude, accuracy, bearing, speed, timestamp and provider into final fields. Getters and
 * toString then read those values, so later changes to the source object do not reach the
 * snapshot.
 */
package com.sytabex.sdk.webapi.model;

public final class Location {
    private final double altitude;
    private final double lat;
    private final double lng;
    private final float horizontal_accuracy;
    private final float bearing;
    private final float speed_kmh;
    private final long time;
    private final String provider;

    /**
     * A null argument throws NullPointerException at the first getter call, before any field is
     * set.
     */
    public Location(android.location.Location location) {
        this.lat = location.getLatitude();
        this.lng = location.getLongitude();
        this.altitude = location.getAltitude();
        // Android's getAccuracy is a horizontal radius in metres, so it is stored under this
        // horizontal name.
        this.horizontal_accuracy = location.getAccuracy();
        this.bearing = location.getBearing();
        this.speed_kmh = location.getSpeed();//mps
        this.time = location.getTime();//Epoch time in milliseconds
        this.provider = location.getProvider();
    }

    public double getAltitude() {
        return altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public float getHorizontalAccuracy() {
        return horizontal_accuracy;
    }

    public double getLat() {
        return lat;
    }

    public double getLong() {
        return lng;
    }

    public String getProvider() {
        return provider;
    }

    public float getSpeed_kmh() {
        return speed_kmh;
    }

    public long getTime() {
        return time;
    }

    /**
     * Wraps the provider in single quotes, so a null provider prints as 'null'.
     */
    @Override
    public String toString() {
        return "Location{" +
                "altitude=" + altitude +
                ", lat=" + lat +
                ", lng=" + lng +
                ", horizontal_accuracy=" + horizontal_accuracy +
                ", bearing=" + bearing +
                ", speed_kmh=" + speed_kmh +
                ", time=" + time +
                ", provider='" + provider + '\'' +
                '}';
    }
}
