/*
 * Reports whether the install is fresh, and lets callers mark it notified.
 */
package com.sytabex.sdk.appsettings;

public interface InstallTracker {
    boolean isFreshInstall();
    void onNotified();
}
