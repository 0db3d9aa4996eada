// Stand-in for AdMarvel's internal Logging: writes to Android's log.
package com.admarvel.android.ads.internal.util;

import android.util.Log;

public final class Logging {

    public static void log(String message) {
        Log.d("AdMarvel", message);
    }
}
