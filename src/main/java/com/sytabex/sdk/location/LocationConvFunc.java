/*
 * Rx mapping function that wraps each Android location fix in the web API's Location model and
 * emits it as a single-item Observable.
 */
package com.sytabex.sdk.location;

import android.location.Location;

import rx.Observable;
import rx.functions.Func1;

public final class LocationConvFunc implements Func1<Location,Observable<com.sytabex.sdk.webapi.model.Location>> {
    @Override
    public Observable<com.sytabex.sdk.webapi.model.Location> call(Location loc) {
        return Observable.just(new com.sytabex.sdk.webapi.model.Location(loc));
    }
}
