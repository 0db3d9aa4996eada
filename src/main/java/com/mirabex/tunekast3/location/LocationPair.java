/*
 * Holds a location's latitude and longitude as two final strings, set once in the constructor and
 * returned unchanged by the getters.
 */
package com.mirabex.tunekast3.location;

/**
 * Latitude and longitude of a location, as the text sent in requests.
 */
public class LocationPair {

    private final String lat;
    private final String lon;

    public LocationPair(String lat, String lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
