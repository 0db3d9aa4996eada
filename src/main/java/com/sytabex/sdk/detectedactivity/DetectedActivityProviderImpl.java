/*
 * Turns activity recognition updates into an Rx stream. Subscribing to observeDetectedActivity
 * connects a GoogleApiClient, and onConnected then requests updates every ten seconds. The updates
 * go through a PendingIntent to ActivityContextIntentService, which calls onDetectedActivity to
 * push each result into the shared BehaviorSubject. Unsubscribing disconnects the client once the
 * subject has no observers left. A missing permission, a suspended connection or a failed
 * connection completes the subject through teardown.
 */
package com.sytabex.sdk.detectedactivity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class DetectedActivityProviderImpl implements DetectedActivityProvider,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Ten seconds converted to milliseconds (10000), the unit requestActivityUpdates takes.
     */
    private final long detection_interval = TimeUnit.SECONDS.toMillis(10);
    /**
     * Replays the latest activity to each new subscriber, and all subscriptions share it.
     */
    private final BehaviorSubject<DetectedActivity> activity_subject = BehaviorSubject.create();

    private WeakReference<Context> context;
    private GoogleApiClient apiClient;
    private PendingIntent pendingIntent;

    public DetectedActivityProviderImpl(Context context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    public Observable<DetectedActivity> observeDetectedActivity() {
        return activity_subject.asObservable()
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        connectApiClient();
                    }
                })
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        disconnectApiClient();
                    }
                });
    }

    @Override
    public void onDetectedActivity(DetectedActivity activity) {
        activity_subject.onNext(activity);
    }

    /**
     * Counts a client that is still connecting as connected, so a second subscription during the
     * handshake does not build another client.
     */
    private boolean isConnected() {
        boolean connected = false;
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                connected = true;
            } else if (apiClient.isConnecting()) {
                connected = true;
            }
        }
        return connected;
    }

    private void connectApiClient() {
        // Without the permission the subject is completed and no client is built, so subscribers
        // receive completion instead of activities.
        if (!hasPermission()) {
            teardown();
            return;
        }
        if (isConnected()) {
            return;
        }
        // A new client is built only when the old one is neither connected nor connecting, and
        // this object handles both of its callbacks.
        apiClient = new GoogleApiClient.Builder(context.get())
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        Intent intent = new Intent(context.get(), ActivityContextIntentService.class);
        // Kept in a field because removeActivityUpdates must receive the same PendingIntent when
        // disconnecting.
        pendingIntent = PendingIntent.getService(context.get(), 1, intent, PendingIntent.FLAG_MUTABLE);

        apiClient.connect();
    }

    private void disconnectApiClient() {
        // apiClient is never created when the permission is missing
        if (!activity_subject.hasObservers() && apiClient != null) {
            // Updates are removed only on a connected client; a client that is still connecting is
            // just disconnected.
            if (apiClient.isConnected()) {
                ActivityRecognition.ActivityRecognitionApi
                        .removeActivityUpdates(apiClient, pendingIntent);
            }
            apiClient.disconnect();
        }
    }

    /**
     * Runs from onConnected, after connectApiClient has set apiClient and pendingIntent.
     */
    private void beginRequestUpdates() {
        ActivityRecognition.ActivityRecognitionApi
                .requestActivityUpdates(apiClient, detection_interval, pendingIntent);
    }

    private boolean hasPermission() {
        return ContextCompat
                .checkSelfPermission(context.get(),
                        "com.google.android.gms.permission.ACTIVITY_RECOGNITION"
                )
                == PackageManager.PERMISSION_GRANTED;
    }

    void teardown() {
        // Ends the stream for every current subscriber.
        activity_subject.onCompleted();
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        beginRequestUpdates();

    }

    @Override
    public void onConnectionSuspended(int i) {
        teardown();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        teardown();
    }
}
