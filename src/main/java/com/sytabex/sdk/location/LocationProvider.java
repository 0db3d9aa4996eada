/*
 * Contract for getting device locations, as one last-known fix or as a stream.
 */
package com.sytabex.sdk.location;

import rx.Observable;

public interface LocationProvider {

    void teardown();
    android.location.Location getQuick();
    Observable<android.location.Location> observeLocation();

}
