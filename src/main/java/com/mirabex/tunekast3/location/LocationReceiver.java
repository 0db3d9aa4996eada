/*
 * Declares the one callback through which a requested location and its text pair are handed back
 * to the caller.
 */
package com.mirabex.tunekast3.location;

import android.location.Location;

/**
 * Receives the result of LocationProvider.requestLocation; both arguments are null when no
 * location could be had.
 */
public interface LocationReceiver {
    void gotLocation(Location location, LocationPair locationPair);
}
