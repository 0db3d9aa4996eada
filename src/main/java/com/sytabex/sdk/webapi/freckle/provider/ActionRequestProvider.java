/*
 * Builds request objects by zipping a stream of locations with a stream of detected activities,
 * first wrapping each Android value in the web API model type. Subclasses supply combine, which
 * turns each pair and the item passed to provideRequest into one request.
 */
package com.sytabex.sdk.webapi.freckle.provider;

import com.sytabex.sdk.detectedactivity.DetectedActivityProvider;
import com.sytabex.sdk.location.LocationProvider;
import com.sytabex.sdk.webapi.model.Activity;
import com.sytabex.sdk.webapi.model.Location;
import com.google.android.gms.location.DetectedActivity;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public abstract class ActionRequestProvider<T, R> {

    LocationProvider locationProvider;
    DetectedActivityProvider detectedActivityProvider;

    public ActionRequestProvider(LocationProvider locationProvider, DetectedActivityProvider detectedActivityProvider) {
        this.locationProvider = locationProvider;
        this.detectedActivityProvider = detectedActivityProvider;
    }

    /**
     * zip pairs the nth location with the nth activity, so 3 locations and 2 activities give 2
     * requests; the result never emits more than the shorter source.
     */
    public Observable<R> provideRequest(T t) {

        return Observable.zip(

                locationProvider.observeLocation()
                        .concatMap(new Func1<android.location.Location, Observable<Location>>() {
                            @Override
                            public Observable<Location> call(android.location.Location location) {

                                return Observable.just(new Location(location));
                            }
                        }),

                detectedActivityProvider.observeDetectedActivity()
                        .concatMap(new Func1<DetectedActivity, Observable<Activity>>() {
                            @Override
                            public Observable<Activity> call(DetectedActivity detectedActivity) {
                                return Observable.just(new Activity(detectedActivity));
                            }
                        }),

                combine(t)
                );
    }

    /**
     * Called once for each provideRequest call, so every request that call emits shares the same
     * t.
     */
    abstract Func2<Location, Activity, R> combine(final T t);

}
