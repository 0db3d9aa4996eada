// Stand-in for Google Analytics' GoogleAnalytics. There is no analytics server: queued hits are
// dispatched to the Android log (tag GAv4) every dispatch period, or when dispatchLocalHits is
// called.
package com.google.android.gms.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();
    private final List<Map<String, String>> hits = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dispatch = new Runnable() {
        @Override
        public void run() {
            dispatchLocalHits();
        }
    };
    private int dispatchPeriod = 1800;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /** In seconds; 0 or less dispatches only on dispatchLocalHits. */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        dispatchPeriod = dispatchPeriodInSeconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /**
     * Hits are only written to the Android log here, at log level 1 or lower, and then dropped;
     * Google Analytics sends them to its servers.
     */
    public synchronized void dispatchLocalHits() {
        handler.removeCallbacks(dispatch);
        for (Map<String, String> hit : hits) {
            if (logger.logLevel <= 1) {
                Log.i("GAv4", "Dispatch hit " + hit);
            }
        }
        hits.clear();
    }

    synchronized void queue(Map<String, String> hit) {
        hits.add(hit);
        if (dispatchPeriod > 0 && hits.size() == 1) {
            handler.postDelayed(dispatch, dispatchPeriod * 1000L);
        }
    }
}
