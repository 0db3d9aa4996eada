// Stand-in for Google Play services' fused location API: hands on Android LocationManager's
// locations, the newest last known one and the updates of its providers.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = LocationServices.locationManager(client.getContext());
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** Updates stop once the client is disconnected. */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        // Only the fastest interval and the smallest displacement are used here; Play services
        // also heeds the request's interval and priority.
        LocationServices.listen(client.getContext(), request.getFastestInterval(),
                request.getSmallestDisplacement(), new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (client.isConnected()) {
                            listener.onLocationChanged(location);
                        } else {
                            LocationServices.locationManager(client.getContext()).removeUpdates(this);
                        }
                    }
                });
    }
}
