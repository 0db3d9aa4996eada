/*
 * Describes a circular area by id, centre coordinates, radius in metres and nickname, all fixed at
 * construction; only the expiry can change afterwards.
 */
package com.sytabex.sdk.webapi.freckle.model;

public final class VirtualBeacon {
    public final static String TYPE = "location";
    public final String id;
    public final double lat;
    public final double lng;
    public final float radius_metres;
    public final String nickname;

    /**
     * Milliseconds, as set by VirtualBeaconsResponse.updateIndividualBeaconExpiries; the value
     * stays 0 until that runs, and toString leaves it out.
     */
    private long expiry;

    public VirtualBeacon(String id, double lat, double lng, float radius_metres, String nickname) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.radius_metres = radius_metres;
        this.nickname = nickname;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public long getExpiry() {
        return this.expiry;
    }

    @Override
    public String toString() {
        return "VirtualBeacon{" +
                "id='" + id + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", radius_metres=" + radius_metres +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
