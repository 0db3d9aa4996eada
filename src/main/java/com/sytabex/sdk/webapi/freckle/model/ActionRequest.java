/*
 * Holds the location and detected activity that go with an action; BeaconActionRequest and
 * CampaignActionRequest extend it to add the beacon or campaign concerned.
 */
package com.sytabex.sdk.webapi.freckle.model;

import com.sytabex.sdk.webapi.model.Activity;
import com.sytabex.sdk.webapi.model.Location;

public class ActionRequest {

    Location location;
    Activity activity;

    public ActionRequest(Location location, Activity activity) {

        this.location = location;
        this.activity = activity;
    }

    @Override
    public String toString() {
        return "ActionRequest{" +
                "location=" + location +
                ", activity=" + activity +
                '}';
    }
}
