/*
 * Describes expiry settings tagged as applying to beacons or virtual beacons.
 */
package com.sytabex.sdk.beacon;

import com.sytabex.sdk.webapi.freckle.model.ExpiryOptions;

public interface Expires {

    int TYPE_BEACONS = 1;
    int TYPE_VIRTUAL_BEACONS = 2;

    int getType();
    ExpiryOptions getExpiryOptions();
}
