/*
 * Produces a stream of beacon requests by pairing location updates with detected-activity updates.
 * Each raw location passes through LocationConvFunc via concatMap, which keeps the converted
 * locations in source order. zip then matches them one-to-one with activities.
 */
package com.sytabex.sdk.webapi.freckle.api;

import com.sytabex.sdk.detectedactivity.DetectedActivityProvider;
import com.sytabex.sdk.location.LocationConvFunc;
import com.sytabex.sdk.location.LocationProvider;
import com.sytabex.sdk.webapi.freckle.model.BeaconRequest;
import com.sytabex.sdk.webapi.model.Activity;
import com.sytabex.sdk.webapi.model.Location;
import com.google.android.gms.location.DetectedActivity;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func2;

public class BeaconRequestProvider {

    private LocationProvider locationProvider;
    private DetectedActivityProvider detectedActivityProvider;

    @Inject
    public BeaconRequestProvider(LocationProvider locationProvider, DetectedActivityProvider detectedActivityProvider) {
        this.locationProvider = locationProvider;
        this.detectedActivityProvider = detectedActivityProvider;
    }

    public Observable<BeaconRequest> observeBeaconRequest() {
        // zip emits only when both sides have a new item, pairing the n-th location with the n-th
        // activity, and completes as soon as either source completes; items from a faster source
        // wait buffered for a partner.
        return Observable.zip(
                locationProvider.observeLocation().concatMap(new LocationConvFunc()),
                detectedActivityProvider.observeDetectedActivity(),
                new Func2<Location, DetectedActivity, BeaconRequest>() {
                    @Override
                    public BeaconRequest call(Location location, DetectedActivity detectedActivity) {
                        return new BeaconRequest(location, new Activity(detectedActivity.getType(), detectedActivity.getConfidence()));
                    }
                }
        );
    }
}
