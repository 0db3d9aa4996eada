package com.sytabex.sdk.beacon.refresh;

/**
 * Supplies the wait before each refresh request to the server; implementations may return a
 * different value on each call.
 */
public interface RefreshDelayProvider {
    /**
     * Return the delay to be waited before making a refresh request to the server
     */
    long getRefreshDelayMillis();
}
