/*
 * RxJava 1 functions for processing virtual beacon responses. A filter passes only non-null
 * responses, a flatMap step hands each response to the ExpiryHandler and re-emits it unchanged, a
 * flattener turns a response into a stream of its beacons, and a mapper turns one beacon into one
 * Android Geofence. Only the expiry step holds state, the injected ExpiryHandler.
 */
package com.sytabex.sdk.beacon.virtual;

import com.sytabex.sdk.beacon.ExpiryHandler;
import com.sytabex.sdk.webapi.freckle.model.VirtualBeacon;
import com.sytabex.sdk.webapi.freckle.model.VirtualBeaconsResponse;
import com.google.android.gms.location.Geofence;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public final class VirtualBeaconFunc {

    public static class VirtualBeaconsNullFilter implements Func1<VirtualBeaconsResponse, Boolean> {
        @Override
        public Boolean call(VirtualBeaconsResponse response) {
            // Returns false only for a null response, so as an Observable.filter predicate it
            // drops nulls before steps that read fields of the response.
            return response != null;
        }
    }



    public static class VirtualBeaconExpiryHandlerFunc implements Func1<VirtualBeaconsResponse, Observable<VirtualBeaconsResponse>> {
        private ExpiryHandler expiry_handler;

        @Inject
        public VirtualBeaconExpiryHandlerFunc(ExpiryHandler expiryHandler) {
            this.expiry_handler = expiryHandler;
        }

        @Override
        public Observable<VirtualBeaconsResponse> call(VirtualBeaconsResponse virtualBeaconsResponse) {
            // The handler runs synchronously inside flatMap, before the response is passed on, so
            // any expiry options are applied before downstream steps see the response.
            expiry_handler.onExpiryOptions(virtualBeaconsResponse);
            return Observable.just(virtualBeaconsResponse);
        }
    }


    public static class VirtualBeaconToGeofenceFunc implements Func1<VirtualBeacon, Observable<Geofence>> {
        @Override
        public Observable<Geofence> call(final VirtualBeacon vb) {
            return Observable.create(new Observable.OnSubscribe<Geofence>() {
                @Override
                public void call(Subscriber<? super Geofence> subscriber) {
                    // Emits exactly one geofence and then completes. The beacon id is the request
                    // id, and getExpiry is read as hours, so an expiry of 2 gives 7,200,000 ms.
                    // Loitering delay and notification responsiveness are both 10 seconds, which
                    // is 10,000 ms. The fence reports enter, exit and dwell transitions.
                    subscriber.onNext(new Geofence.Builder()
                            .setRequestId(vb.id)
                            .setCircularRegion(vb.lat, vb.lng, vb.radius_metres)
                            .setExpirationDuration(TimeUnit.HOURS.toMillis(vb.getExpiry()))
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                                    | Geofence.GEOFENCE_TRANSITION_EXIT
                                    | Geofence.GEOFENCE_TRANSITION_DWELL)
                            .setLoiteringDelay((int) TimeUnit.SECONDS.toMillis(10))
                            .setNotificationResponsiveness((int) TimeUnit.SECONDS.toMillis(10))
                            .build());
                    subscriber.onCompleted();
                }
            });
        }
    }


    public static class VirtualBeaconsToList implements Func1<VirtualBeaconsResponse, Observable<VirtualBeacon>> {
        @Override
        public Observable<VirtualBeacon> call(VirtualBeaconsResponse virtualBeaconsResponse) {
            // Emits the beacons one at a time in list order and then completes; an empty list
            // completes without emitting anything.
            return Observable.from(virtualBeaconsResponse.virtual_beacons_list);
        }
    }


}
