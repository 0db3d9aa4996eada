/*
 * Pairs a location with a detected activity, as ActionRequest does, but as a separate final class
 * with no beacon or campaign; the constructor takes the location first.
 */
package com.sytabex.sdk.webapi.freckle.model;

import com.sytabex.sdk.webapi.model.Activity;
import com.sytabex.sdk.webapi.model.Location;

public final class BeaconRequest {

    Activity activity;
    Location location;

    public BeaconRequest(Location location, Activity activity) {

        this.location = location;
        this.activity = activity;
    }

    @Override
    public String toString() {
        return "BeaconRequest{" +
                "activity=" + activity +
                ", location=" + location +
                '}';
    }
}
