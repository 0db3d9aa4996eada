/*
 * Holds a list of virtual beacons with a count, a search radius in kilometres and shared expiry
 * options, and can copy the shared expiry time onto each beacon.
 */
package com.sytabex.sdk.webapi.freckle.model;

import com.sytabex.sdk.beacon.Expires;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class VirtualBeaconsResponse implements Expires{
    public int count;
    public double search_radius_km;
    public ExpiryOptions expiry_options;
    public List<VirtualBeacon> virtual_beacons_list;

    @Override
    public ExpiryOptions getExpiryOptions() {
        return expiry_options;
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * Does nothing when the options or the list are missing or the list is empty; otherwise every
     * beacon gets the same value, so a time_seconds of 600 becomes 600000 milliseconds.
     */
    public void updateIndividualBeaconExpiries() {
        if (expiry_options == null || virtual_beacons_list == null || virtual_beacons_list.isEmpty()) {
            return;
        }
        long expiry = expiry_options.getTime_seconds();
        for (VirtualBeacon vb : virtual_beacons_list) {
            vb.setExpiry(TimeUnit.SECONDS.toMillis(expiry));
        }
    }

    @Override
    public String toString() {
        return "VirtualBeaconsResponse{" +
                "count=" + count +
                ", search_radius_km=" + search_radius_km +
                ", expiry_options=" + expiry_options +
                ", virtual_beacons_list=" + virtual_beacons_list + '}';
    }
}
