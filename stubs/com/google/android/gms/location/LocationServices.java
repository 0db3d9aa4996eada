// Stand-in for Google Play services' LocationServices: the fused location and geofencing services,
// both fed by the locations that Android's LocationManager gives.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Hands the locations of every Android provider but the passive one to the listener. */
    static void listen(Context context, long minTime, float minDistance,
                       android.location.LocationListener listener) {
        LocationManager manager = locationManager(context);
        for (String provider : manager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, minTime, minDistance, listener,
                        Looper.getMainLooper());
            }
        }
    }
}
