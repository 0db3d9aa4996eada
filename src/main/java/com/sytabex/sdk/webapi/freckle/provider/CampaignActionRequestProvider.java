/*
 * Builds a stream of CampaignActionRequest objects for one campaign: the base provider pairs each
 * location with an activity, and combine attaches the campaign. The injectable constructor only
 * passes both providers up to the base class.
 */
package com.sytabex.sdk.webapi.freckle.provider;

import com.sytabex.sdk.detectedactivity.DetectedActivityProvider;
import com.sytabex.sdk.location.LocationProvider;
import com.sytabex.sdk.webapi.freckle.model.Campaign;
import com.sytabex.sdk.webapi.freckle.model.CampaignActionRequest;
import com.sytabex.sdk.webapi.model.Activity;
import com.sytabex.sdk.webapi.model.Location;

import javax.inject.Inject;

import rx.functions.Func2;

public class CampaignActionRequestProvider extends ActionRequestProvider<Campaign, CampaignActionRequest> {

    @Inject
    public CampaignActionRequestProvider(LocationProvider locationProvider, DetectedActivityProvider detectedActivityProvider) {

        super(locationProvider, detectedActivityProvider);
    }

    @Override
    Func2<Location, Activity, CampaignActionRequest> combine(final Campaign campaign) {
        return new Func2<Location, Activity, CampaignActionRequest>() {
            @Override
            public CampaignActionRequest call(Location location, Activity activity) {

                return new CampaignActionRequest(campaign, location, activity);
            }
        };
    }
}
