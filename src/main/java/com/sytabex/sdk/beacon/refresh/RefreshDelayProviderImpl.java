/*
 * Yields a back-off schedule of refresh delays from a call counter: each call advances
 * attempt_count and maps it to 0, 1 minute, 5 minutes, 1 hour, 6 hours, and then 12 hours for
 * every later call.
 */
package com.sytabex.sdk.beacon.refresh;

import java.util.concurrent.TimeUnit;

/**
 * Return a delay in milliseconds that increases each time the method is called
 */
public final class RefreshDelayProviderImpl implements RefreshDelayProvider {

    /**
     * Starts at -1 so that the first call's increment lands on case 0 and returns no delay.
     */
    int attempt_count = -1;

    @Override public long getRefreshDelayMillis() {
        long delay;
        attempt_count++;
        switch (attempt_count) {
            case 0:
                delay = 0;
                break;
            case 1:
                delay = TimeUnit.MINUTES.toMillis(1);
                break;
            case 2:
                delay = TimeUnit.MINUTES.toMillis(5);
                break;
            case 3:
                delay = TimeUnit.HOURS.toMillis(1);
                break;
            case 4:
                delay = TimeUnit.HOURS.toMillis(6);
                break;
            default:
                delay = TimeUnit.HOURS.toMillis(12);
                break;
        }
        return delay;
    }
}
