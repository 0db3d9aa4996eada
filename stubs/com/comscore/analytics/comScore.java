// Stand-in for comScore's analytics SDK. There is no comScore server: it keeps the customer and
// app names and logs each measured event with them.
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public final class comScore {

    private static String customerC2;
    private static String appName;

    public static void setAppContext(Context context) {
        appName = context.getPackageName();
    }

    public static void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    /**
     * The secret is ignored in this stub, unlike comScore's SDK, which keeps it for the
     * measurements it sends.
     */
    public static void setPublisherSecret(String secret) {
    }

    public static void setAppName(String name) {
        appName = name;
    }

    /**
     * This only writes a log line here; comScore's SDK starts sending measurements at this
     * interval.
     */
    public static void enableAutoUpdate(int intervalSeconds, boolean foregroundOnly) {
        log("auto update every " + intervalSeconds + " s" + (foregroundOnly ? " in foreground" : ""));
    }

    public static void onEnterForeground() {
        log("enter foreground");
    }

    public static void onExitForeground() {
        log("exit foreground");
    }

    public static void onUxActive() {
        log("ux active");
    }

    public static void onUxInactive() {
        log("ux inactive");
    }

    private static void log(String event) {
        Log.i("comScore", appName + " (c2 " + customerC2 + "): " + event);
    }
}
