// Stand-in for Google Analytics' Tracker: takes hits for one tracking id, with its screen name,
// and queues them in GoogleAnalytics until they are dispatched.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {

    private final GoogleAnalytics analytics;
    private final Map<String, String> params = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        params.put("&tid", trackingId);
    }

    public void setSessionTimeout(long sessionTimeout) {
        params.put("&st", String.valueOf(sessionTimeout));
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> full = new HashMap<>(params);
        full.putAll(hit);
        analytics.queue(full);
    }
}
