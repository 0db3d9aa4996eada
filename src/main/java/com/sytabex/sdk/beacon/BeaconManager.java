package com.sytabex.sdk.beacon;

/**
 * The beacon manager controls beacon scanning.
 */
public interface BeaconManager {

    /**
     * Start listening for beacons.
     */
    void start();

    /**
     * Stop listening for beacons.
     */
    void stop();
}
