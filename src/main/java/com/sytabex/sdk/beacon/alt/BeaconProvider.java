/*
 * Contract for saving, refreshing and streaming the beacon UUID lists that drive region
 * monitoring.
 */
package com.sytabex.sdk.beacon.alt;

import java.util.List;

import rx.Observable;

public interface BeaconProvider {

    void save(List<String> uuids);

    void refreshBeacons();

    Observable<List<String>> observeUuids();
}
