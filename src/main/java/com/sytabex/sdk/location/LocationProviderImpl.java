/*
 * Supplies device locations from Google Play services' fused location API and republishes them
 * through an Rx BehaviorSubject. The constructor builds a GoogleApiClient with this object as both
 * connection listeners and starts connecting. When onConnected fires, it requests updates with the
 * injected LocationRequest and pushes each fix into the subject. getQuick reads the last known fix
 * on demand and pushes it into the same subject, so observeLocation subscribers see fixes from
 * both paths. A SecurityException on either path is logged and the injected stop runnable is run;
 * a failed connection completes the stream.
 */
package com.sytabex.sdk.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.sytabex.sdk.FreckleStopRunnable;
import com.sytabex.sdk.log.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.subjects.BehaviorSubject;

@Singleton
public final class LocationProviderImpl implements
        LocationProvider,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final String TAG = "LocationProvider";
    /**
     * Shared by getQuick, the update listener and onConnectionFailed; it keeps the latest fix and
     * replays it to each new subscriber.
     */
    private BehaviorSubject<Location> location_subject;
    private LocationRequest request;
    private GoogleApiClient apiClient;
    private WeakReference<Context> context;
    private FreckleStopRunnable stopRunnable;
    private Logger logger;

    @Inject
    public LocationProviderImpl(
            Context context,
            LocationRequest location_request, FreckleStopRunnable stopRunnable,
            Logger logger)
    {
        this.context = new WeakReference<Context>(context);
        this.request = location_request;
        this.stopRunnable = stopRunnable;
        this.logger = logger;

        // Created before the client connects, so no callback can reach a null subject.
        this.location_subject = BehaviorSubject.create();
        this.location_subject.buffer(1);
        this.apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Connecting is asynchronous: until onConnected runs, isConnected is false and getQuick
        // returns null.
        this.apiClient.connect();
    }

    @Override
    public void teardown() {
        logger.d(TAG,"teardown");
        if(null != this.context)
            this.context.clear();

        // The client is disconnected only if connected. The subject is not completed here, so
        // existing observeLocation subscribers stay subscribed.
        if(null != this.apiClient)
        {
            if(this.apiClient.isConnected())
                this.apiClient.disconnect();
        }
    }

    @Override
    public Location getQuick() {

        Location l = null;

        try {
            if(null != this.apiClient && this.apiClient.isConnected())
                l = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
        } catch (SecurityException e) {
            onSecurityException(e);
        }

        // l stays null when there is no connected client, no last fix, or a SecurityException; only a real
        // fix is pushed to subscribers.
        if(null != l) {
            this.location_subject.onNext(l);
            logger.d(TAG,"getQuick", l.toString());
        }

        return l;
    }

    @Override
    public void onConnected(Bundle bundle) {

        logger.d(TAG,"onConnected");

        try {
            if(null != this.apiClient)
                LocationServices.FusedLocationApi.getLastLocation(this.apiClient);

            // Each fix delivered to this listener goes into the shared subject, the same stream
            // that getQuick feeds.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    this.apiClient, this.request, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {

                            logger.d(TAG,"onLocationChanged", location.toString());
                            location_subject.onNext(location);
                        }
                    });
        } catch (SecurityException e) {
            onSecurityException(e);
        }
    }

    /**
     * Reached from getQuick and onConnected, because the fused location API throws
     * SecurityException when location permission is not granted. It runs stopRunnable only if one
     * was injected.
     */
    private void onSecurityException(SecurityException e)
    {
        logger.w(TAG,"Unexpected Security Exception caught.", e.getMessage(), e.getStackTrace().toString());
        if(null != this.stopRunnable)
            this.stopRunnable.run();
    }

    @Override
    public Observable<Location> observeLocation() {
        // Each subscriber first gets the subject's latest fix, if there is one. distinct() then
        // drops any later fix equal to one that subscriber has already received.
        return this.location_subject.asObservable().distinct();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        logger.d(TAG,"onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        logger.w(TAG,"onConnectionFailed", connectionResult.toString());

        // Completing the subject ends every current observeLocation stream. Later subscribers get
        // only the completion, and further onNext calls are ignored.
        this.location_subject.onCompleted();
    }
}
