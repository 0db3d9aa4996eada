/*
 * Keeps one refresh timestamp and one expiry duration per beacon list in private
 * SharedPreferences, so the state survives process restarts. The on-refresh methods write both
 * values. The list-expired methods compare them with the current clock and clear them once
 * expired. The expire methods clear them directly. A list with no stored timestamp counts as
 * expired, so a refresh must be recorded before that list reads as fresh.
 */
package com.sytabex.sdk.beacon.refresh;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.freckle.model.ExpiryOptions;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public final class RefreshStoreImpl implements RefreshStore {

    private final String TAG = "RefreshStore";
    private final String SP_NAME = "FreckleRefresh";
    private final String KEY_ALT_BEACON_REFRESH_TIME = "KEY_ALT_BEACON_REFRESH_TIME";
    private final String KEY_ALT_BEACON_EXPIRY_DURATION = "KEY_ALT_BEACON_EXPIRY_DURATION";

    private final String KEY_VRT_BEACON_REFRESH_TIME = "KEY_VRT_BEACON_REFRESH_TIME";
    private final String KEY_VRT_BEACON_EXPIRY_DURATION = "KEY_VRT_BEACON_EXPIRY_DURATION";

    SharedPreferences preferences;

    Logger logger;

    @Inject
    public RefreshStoreImpl(Context context, Logger logger) {
        preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        this.logger = logger;
    }

    @Override public void expireAltBeacons() {
        logger.d(TAG, "expireAltBeacons");
        preferences.edit()
                   .remove(KEY_ALT_BEACON_REFRESH_TIME)
                   .remove(KEY_ALT_BEACON_EXPIRY_DURATION)
                   .apply();
    }

    @Override public void expireVirtualBeacons() {
        logger.d(TAG, "expireVirtualBeacons");
        preferences.edit()
                   .remove(KEY_VRT_BEACON_REFRESH_TIME)
                   .remove(KEY_VRT_BEACON_EXPIRY_DURATION)
                   .apply();
    }

    @Override public void onAltBeaconRefresh(ExpiryOptions expiry_options) {
        if (expiry_options != null) {
            logger.d(TAG, "onAltBeaconRefresh", expiry_options.toString());
            // Server expiry arrives in seconds, so 3600 seconds becomes 3,600,000 ms. A zero value
            // is replaced with 24 hours, because a zero duration would make the list read as
            // expired at once.
            long expiry_millis = TimeUnit.SECONDS.toMillis(expiry_options.getTime_seconds());
            if (expiry_millis == 0) {
                expiry_millis = TimeUnit.HOURS.toMillis(24);
            }
            // apply() writes to disk asynchronously but updates the in-memory preferences
            // immediately, so a following expiry check sees both new values.
            preferences.edit()
                       .putLong(KEY_ALT_BEACON_REFRESH_TIME, new Date().getTime())
                       .putLong(KEY_ALT_BEACON_EXPIRY_DURATION, expiry_millis)
                       .apply();
        }
    }

    @Override public void onVirtualBeaconRefresh(ExpiryOptions expiry_options) {
        if (expiry_options != null) {
            logger.d(TAG, "onVirtualBeaconRefresh", expiry_options.toString());
            // Same conversion as the alt-beacon path, but a zero value falls back to 6 hours
            // instead of 24.
            long expiry_millis = TimeUnit.SECONDS.toMillis(expiry_options.getTime_seconds());
            if (expiry_millis == 0) {
                expiry_millis = TimeUnit.HOURS.toMillis(6);
            }
            preferences.edit()
                       .putLong(KEY_VRT_BEACON_REFRESH_TIME, new Date().getTime())
                       .putLong(KEY_VRT_BEACON_EXPIRY_DURATION, expiry_millis)
                       .apply();
        }
    }

    @Override public boolean altBeaconListExpired() {
        // A missing timestamp, whether never refreshed or already cleared, means expired. Once the
        // interval has passed the keys are dropped, so later checks take this early return.
        if (!preferences.contains(KEY_ALT_BEACON_REFRESH_TIME)) return true;

        long last_refresh = preferences.getLong(KEY_ALT_BEACON_REFRESH_TIME, 0);
        long expiry_delay = preferences.getLong(KEY_ALT_BEACON_EXPIRY_DURATION, 0);
        boolean expired = expired(expiry_delay, last_refresh);
        if (expired) {
            expireAltBeacons();
        }
        logger.d(TAG, "altBeaconListExpired ?", String.valueOf(expired));
        return expired;
    }

    @Override public boolean virtualBeaconListExpired() {
        // Mirrors altBeaconListExpired using the virtual-beacon keys.
        if (!preferences.contains(KEY_VRT_BEACON_REFRESH_TIME)) return true;

        long last_refresh = preferences.getLong(KEY_VRT_BEACON_REFRESH_TIME, 0);
        long expiry_delay = preferences.getLong(KEY_VRT_BEACON_EXPIRY_DURATION, 0);
        boolean expired = expired(expiry_delay, last_refresh);
        logger.d(TAG, "virtualBeaconListExpired ?", String.valueOf(expired));
        if (expired) {
            expireVirtualBeacons();
        }
        return expired;
    }

    /**
     * The list is expired once elapsed time reaches the duration. Example: start 1,000,000,
     * duration 3,600,000 and now 4,600,000 give elapsed 3,600,000, which counts as expired because
     * the comparison is inclusive.
     */
    private boolean expired(long duration_millis, long start_time) {
        long time_now = new Date().getTime();
        return time_now - start_time >= duration_millis;
    }
}
