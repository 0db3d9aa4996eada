/*
 * Tracks when the alt-beacon and virtual-beacon lists were last refreshed, and whether each list
 * has passed its expiry.
 */
package com.sytabex.sdk.beacon.refresh;

import com.sytabex.sdk.webapi.freckle.model.ExpiryOptions;

public interface RefreshStore {
    void expireAltBeacons();

    void expireVirtualBeacons();

    void onAltBeaconRefresh(ExpiryOptions expiry_options);

    void onVirtualBeaconRefresh(ExpiryOptions expiry_options);

    boolean altBeaconListExpired();

    boolean virtualBeaconListExpired();
}
