/*
 * Adds the beacon involved to the location and activity held by ActionRequest;
 * BeaconActionRequestProvider builds one for each paired location and activity.
 */
package com.sytabex.sdk.webapi.freckle.model;

import com.sytabex.sdk.webapi.model.Activity;
import com.sytabex.sdk.webapi.model.Location;

public class BeaconActionRequest extends ActionRequest {

    Beacon beacon;

    public BeaconActionRequest(Beacon beacon, Location location, Activity activity) {
        super(location, activity);
        this.beacon = beacon;
    }

    @Override
    public String toString() {
        return "BeaconActionRequest{" +
                "beacon=" + beacon +
                '}';
    }
}
