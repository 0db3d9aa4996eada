// Stand-in for Google Play services' geofencing API: keeps the geofences that are added, watches
// Android LocationManager's locations, and on entering or leaving one sends its PendingIntent with
// the transition that GeofencingEvent.fromIntent reads back.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GeofencingApi {

    private static final class Kept {
        final Geofence geofence;
        final PendingIntent intent;
        final int initialTrigger;
        Boolean inside;

        Kept(Geofence geofence, PendingIntent intent, int initialTrigger) {
            this.geofence = geofence;
            this.intent = intent;
            this.initialTrigger = initialTrigger;
        }
    }

    private final List<Kept> kept = new ArrayList<>();
    private Context context;

    GeofencingApi() {
    }

    /** A geofence replaces a kept one with the same request id. */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              PendingIntent intent) {
        // Any number of geofences is kept here, unlike Play services, which refuses more than 100
        // per app.
        synchronized (kept) {
            for (Geofence geofence : request.geofences) {
                removeWhere(null, geofence.getRequestId());
                kept.add(new Kept(geofence, intent, request.initialTrigger));
            }
            if (context == null) {
                context = client.getContext().getApplicationContext();
                LocationServices.listen(context, 0, 0, new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        check(location);
                    }
                });
            }
        }
        Location last = LocationServices.FusedLocationApi.getLastLocation(client);
        if (last != null) {
            check(last);
        }
        return new PendingResult<>(new Status("added " + request.geofences.size()));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent intent) {
        synchronized (kept) {
            removeWhere(intent, null);
        }
        return new PendingResult<>(new Status("removed"));
    }

    private void removeWhere(PendingIntent intent, String requestId) {
        for (Iterator<Kept> i = kept.iterator(); i.hasNext(); ) {
            Kept k = i.next();
            if (k.intent.equals(intent) || k.geofence.getRequestId().equals(requestId)) {
                i.remove();
            }
        }
    }

    private void check(Location location) {
        List<Kept> fired = new ArrayList<>();
        List<Integer> transitions = new ArrayList<>();
        synchronized (kept) {
            for (Iterator<Kept> i = kept.iterator(); i.hasNext(); ) {
                Kept k = i.next();
                Geofence g = k.geofence;
                if (SystemClock.elapsedRealtime() >= g.expiresAt) {
                    i.remove();
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(g.latitude, g.longitude,
                        location.getLatitude(), location.getLongitude(), distance);
                boolean inside = distance[0] <= g.radius;
                int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER
                        : Geofence.GEOFENCE_TRANSITION_EXIT;
                // The first location fires what the initial trigger asks for, later ones a change.
                int wanted = k.inside == null ? k.initialTrigger & g.transitionTypes
                        : k.inside != inside ? g.transitionTypes : 0;
                k.inside = inside;
                if ((wanted & transition) != 0) {
                    fired.add(k);
                    transitions.add(transition);
                }
            }
        }
        // Each fired geofence goes out in its own intent with one request id, and no triggering
        // location is added. Play services can put several geofences that fire together into one
        // event.
        for (int i = 0; i < fired.size(); i++) {
            ArrayList<String> ids = new ArrayList<>();
            ids.add(fired.get(i).geofence.getRequestId());
            Intent event = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, transitions.get(i))
                    .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, ids);
            try {
                fired.get(i).intent.send(context, 0, event);
            } catch (PendingIntent.CanceledException e) {
                Log.w("GeofencingApi", "Geofence intent canceled", e);
            }
        }
    }
}
