/*
 * Persists a fresh-install flag in the private InstallTracking preferences file. The flag reads
 * true until onNotified() stores false; after that, isFreshInstall() returns false across
 * restarts.
 */
package com.sytabex.sdk.appsettings;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytabex.sdk.log.Logger;

import javax.inject.Inject;

public final class InstallTrackerImpl implements InstallTracker {

    private final String  TAG          = "InstallTracker";
    private final String  FRESH_INSTALL = "FRESH_INSTALL";
    private SharedPreferences preferences;
    private Logger logger;

    @Inject public InstallTrackerImpl(Context context, Logger logger) {
        preferences = context.getSharedPreferences("InstallTracking", Context.MODE_PRIVATE);
        this.logger = logger;
    }

    @Override public boolean isFreshInstall() {

        logger.d(TAG,"--> isFreshInstall()");
        // A missing key defaults to true, so an install with no stored value counts as fresh.
        boolean isFresh = preferences.getBoolean(FRESH_INSTALL, true);
        logger.d(TAG, "<-- isFreshInstall", String.valueOf(isFresh));
        return isFresh;
    }

    @Override public void onNotified() {

        logger.d(TAG,"--> onNotified() --|");
        // apply() writes to disk asynchronously, but later reads see false at once.
        preferences.edit().putBoolean(FRESH_INSTALL, false).apply();
    }
}
