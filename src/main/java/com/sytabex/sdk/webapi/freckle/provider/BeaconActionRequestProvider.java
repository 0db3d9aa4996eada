/*
 * Turns a beacon into a stream of BeaconActionRequest objects: the base provider pairs locations
 * with activities, and this class attaches the given beacon to each pair. The injectable
 * constructor only passes both providers to the base class.
 */
package com.sytabex.sdk.webapi.freckle.provider;

import com.sytabex.sdk.detectedactivity.DetectedActivityProvider;
import com.sytabex.sdk.location.LocationProvider;
import com.sytabex.sdk.webapi.freckle.model.Beacon;
import com.sytabex.sdk.webapi.freckle.model.BeaconActionRequest;
import com.sytabex.sdk.webapi.model.Activity;
import com.sytabex.sdk.webapi.model.Location;

import javax.inject.Inject;

import rx.functions.Func2;

public class BeaconActionRequestProvider extends ActionRequestProvider<Beacon, BeaconActionRequest> {

    @Inject
    public BeaconActionRequestProvider(LocationProvider locationProvider, DetectedActivityProvider detectedActivityProvider) {

        super(locationProvider, detectedActivityProvider);
    }

    @Override
    Func2<Location, Activity, BeaconActionRequest> combine(final Beacon beacon) {
        return new Func2<Location, Activity, BeaconActionRequest>() {
            @Override
            public BeaconActionRequest call(Location location, Activity activity) {

                return new BeaconActionRequest(beacon, location, activity);
            }
        };
    }
}
