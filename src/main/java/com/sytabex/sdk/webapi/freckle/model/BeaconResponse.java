/*
 * Carries a list of beacon UUID strings together with the expiry options that apply to them, and
 * exposes both through the Expires contract.
 */
package com.sytabex.sdk.webapi.freckle.model;

import com.sytabex.sdk.beacon.Expires;

import java.util.List;

public final class BeaconResponse implements Expires {

    private ExpiryOptions expiry_options;

    private List<String> beacons_list;

    /**
     * Returns the constant 1, which differs from the 2 that VirtualBeaconsResponse returns.
     */
    @Override
    public int getType() {
        return 1;
    }

    public List<String> getBeaconUuids() {
        return beacons_list;
    }

    @Override
    public ExpiryOptions getExpiryOptions() {
        return expiry_options;
    }

    public void setExpiryOptions(ExpiryOptions expiryOptions) {

        expiry_options = expiryOptions;
    }

    @Override
    public String toString() {
        return "BeaconResponse{" +
                "expiry_options=" + expiry_options +
                ", beacons_list=" + beacons_list +
                '}';
    }
}
