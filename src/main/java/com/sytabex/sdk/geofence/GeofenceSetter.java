/*
 * Base class for objects that receive Geofence values as an RxJava Observer and register them with
 * the Play services geofencing API. Transitions go to a PendingIntent that the subclass chooses.
 * The constructor builds and connects a GoogleApiClient, then gets the intent. Incoming geofences
 * collect in a set, and processQueue registers them only once the client is connected and the
 * intent is not null; until then they wait for onConnected. Subclasses set the transition types,
 * the intent, the log tag, and whether earlier registrations are removed first.
 */
package com.sytabex.sdk.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.sytabex.sdk.log.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.HashSet;

import rx.Observer;

public abstract class GeofenceSetter
        implements Observer<Geofence>, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {

    private GoogleApiClient google_api_client;
    protected Logger logger;
    private HashSet<Geofence> queue;
    private PendingIntent transition_intent;


    /**
     * The client must be built before connect() is called. getTransitionActionIntent is an
     * abstract method called from this constructor, so subclass overrides run before subclass
     * fields are set and must not rely on them.
     */
    public GeofenceSetter(final Context context, final Logger logger) {
        this.logger = logger;
        initGeofenceApiClient(context);
        connectGeofenceApiClient();
        transition_intent = getTransitionActionIntent(context);
    }

    /* abstracts */
    abstract String getTag();

    abstract int getTransitionTypes();

    abstract PendingIntent getTransitionActionIntent(final Context context);

    abstract boolean removeExisting();

    /* Observer<Geofence> */
    @Override
    public void onNext(Geofence geofence) {
        if (null != geofence) {
            addToQueue(geofence);
        }
    }

    @Override
    public void onError(Throwable e) {
        logger.e(getTag(), e, "onError");
    }

    @Override
    public void onCompleted() {
        logger.d(getTag(), "onCompleted()");
    }

    /* GoogleApiClient.ConnectionCallbacks */
    @Override
    public void onConnected(Bundle bundle) {
        logger.d(getTag(), "Connected....");
        // Registers geofences that arrived before the connection finished. When removeExisting is
        // true, this also clears earlier registrations even if the queue is empty.
        processQueue();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        logger.d(getTag(), "Connection has been suspend.");
    }

    /* GoogleApiClient.OnConnectionFailedListener */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        logger.d(getTag(), "Connection has failed: " + result.toString());
    }

    /* ResultCallback<Status> */
    @Override
    public void onResult(Status status) {
        logger.d(getTag(), "onResult", status.getStatusMessage());
    }


    private void addToQueue(final Geofence geofence) {
        logger.d(getTag(), "addToQueue:", geofence.toString());
        if (null == queue) {
            // The set is created on first use with room for 20 entries; a geofence equal to one
            // already queued is registered once.
            queue = new HashSet<>(20);
        }
        queue.add(geofence);
        processQueue();
    }

    private void processQueue() {
        if (null == google_api_client  || !google_api_client.isConnected()) {
            logger.d(getTag(), "Geofence Api not prepared...");
            return;
        }

        if (null == transition_intent) {
            logger.w(getTag(), "Transition Intent is NULL...");
            return;
        }

        // This runs on every pass that gets past the checks above, so for subclasses returning
        // true, each pass asks to drop all geofences tied to this intent before asking to add the
        // queued ones.
        if (removeExisting()) {
            LocationServices.GeofencingApi.removeGeofences(google_api_client, transition_intent)
                    .setResultCallback(this);
        }

        if (null != queue && !queue.isEmpty()) {
            synchronized (queue) {
                for (Geofence g: queue) {
                    logger.d(getTag(), "Adding VirtualBeacon Geofence", g.toString());
                    // Each geofence gets its own request, whose initial trigger is the subclass's
                    // transition types; results arrive in onResult, which only logs them.
                    LocationServices.GeofencingApi.addGeofences(google_api_client,
                            getGeofenceRequest(g),
                            transition_intent)
                            .setResultCallback(this);
                }
                // Clearing the set after the requests are sent means a later pass does not add the
                // same geofences again.
                queue.clear();
            }
        }
    }

    private void initGeofenceApiClient(final Context context) {
        if(null == google_api_client) {
            google_api_client = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    private void connectGeofenceApiClient() {
        google_api_client.connect();
    }

    private GeofencingRequest getGeofenceRequest(final Geofence geofence) {
        return new GeofencingRequest.Builder()
                .setInitialTrigger(getTransitionTypes())
                .addGeofence(geofence)
                .build();
    }

}
