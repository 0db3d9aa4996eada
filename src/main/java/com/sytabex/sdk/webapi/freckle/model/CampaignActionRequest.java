/*
 * Adds the campaign involved to the location and activity held by ActionRequest;
 * CampaignActionRequestProvider creates one from each paired location and activity.
 */
package com.sytabex.sdk.webapi.freckle.model;

import com.sytabex.sdk.webapi.model.Activity;
import com.sytabex.sdk.webapi.model.Location;

public class CampaignActionRequest extends ActionRequest {

    Campaign campaign;

    public CampaignActionRequest(Campaign campaign, Location location, Activity activity) {
        super(location, activity);
        this.campaign = campaign;
    }

    @Override
    public String toString() {
        return "CampaignActionRequest{" +
                "campaign=" + campaign +
                '}';
    }
}
