/*
 * Accepts expiry options for beacon or virtual-beacon lists.
 */
package com.sytabex.sdk.beacon;

public interface ExpiryHandler {

    void onExpiryOptions(Expires options);
}
