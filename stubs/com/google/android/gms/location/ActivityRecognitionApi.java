// Stand-in for Google Play services' activity recognition API. There are no motion sensors to
// read: the activity is told from the speed of Android LocationManager's locations, and each one
// is sent to the PendingIntent (the code's intent service) as ActivityRecognitionResult reads it.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ActivityRecognitionApi {

    private final Map<PendingIntent, android.location.LocationListener> listeners = new HashMap<>();

    ActivityRecognitionApi() {
    }

    /** Updates stop once the client is disconnected or they are removed. */
    public void requestActivityUpdates(final GoogleApiClient client, long detectionIntervalMillis,
                                       final PendingIntent callbackIntent) {
        android.location.LocationListener listener = new android.location.LocationListener() {
            private Location previous;

            @Override
            public void onLocationChanged(Location location) {
                if (!client.isConnected()) {
                    LocationServices.locationManager(client.getContext()).removeUpdates(this);
                    return;
                }
                send(client, callbackIntent, detect(previous, location));
                previous = location;
            }
        };
        listeners.put(callbackIntent, listener);
        LocationServices.listen(client.getContext(), detectionIntervalMillis, 0, listener);
    }

    public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        android.location.LocationListener listener = listeners.remove(callbackIntent);
        if (listener != null) {
            LocationServices.locationManager(client.getContext()).removeUpdates(listener);
        }
    }

    /** A speed the provider measured is sure; one worked out from two locations is less so. */
    private static DetectedActivity detect(Location previous, Location location) {
        // Unlike Play services, which reads motion sensors, this stub guesses the activity from
        // speed alone. It uses 100 confidence for a speed the provider measured and 75 for one
        // worked out from two fixes, so 30 m in 10 s gives 3 m/s, which is RUNNING at 75.
        float speed = 0;
        int confidence = 100;
        if (location.hasSpeed()) {
            speed = location.getSpeed();
        } else if (previous != null && location.getTime() > previous.getTime()) {
            speed = previous.distanceTo(location) * 1000f / (location.getTime() - previous.getTime());
            confidence = 75;
        } else {
            return new DetectedActivity(DetectedActivity.UNKNOWN, 0);
        }
        int type = speed < 0.5f ? DetectedActivity.STILL
                : speed < 2.5f ? DetectedActivity.WALKING
                : speed < 4.5f ? DetectedActivity.RUNNING
                : speed < 8f ? DetectedActivity.ON_BICYCLE
                : DetectedActivity.IN_VEHICLE;
        return new DetectedActivity(type, confidence);
    }

    private static void send(GoogleApiClient client, PendingIntent callbackIntent,
                             DetectedActivity activity) {
        Intent result = new Intent()
                .putExtra(ActivityRecognitionResult.EXTRA_TYPE, activity.getType())
                .putExtra(ActivityRecognitionResult.EXTRA_CONFIDENCE, activity.getConfidence());
        try {
            callbackIntent.send(client.getContext(), 0, result);
        } catch (PendingIntent.CanceledException e) {
            Log.w("ActivityRecognitionApi", "Activity intent canceled", e);
        }
    }
}
