// Stand-in for AdColony's SDK. There is no AdColony server: the configured zones never have ads,
// which each availability listener is told once AdColony is configured.
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class AdColony {

    private static final List<AdColonyAdAvailabilityListener> listeners = new ArrayList<>();

    public static synchronized void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        listeners.add(listener);
    }

    public static synchronized void configure(Activity activity, String clientOptions, String appId,
                                              String... zoneIds) {
        Log.i("AdColony", "Configured " + appId + " (" + clientOptions + "), zones: " + zoneIds.length);
        for (AdColonyAdAvailabilityListener listener : listeners) {
            for (String zoneId : zoneIds) {
                listener.onAdColonyAdAvailabilityChange(false, zoneId);
            }
        }
    }
}
