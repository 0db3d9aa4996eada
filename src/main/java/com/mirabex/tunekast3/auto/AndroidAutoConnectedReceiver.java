/*
 * Stores whether the Android Auto media connection is up, taken from the status broadcasts, in
 * default shared preferences. isAndroidAuto reads that flag back from anywhere with a Context.
 */
package com.mirabex.tunekast3.auto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Follows Android Auto's media connection: the car app broadcasts its status when it connects to
 * and disconnects from the app's media service. The last status is kept, so that, for example,
 * an alarm does not open a screen while the car shows the app.
 */
public class AndroidAutoConnectedReceiver extends BroadcastReceiver {

    public static final String ACTION_MEDIA_STATUS = "com.google.android.gms.car.media.STATUS";
    public static final String EXTRA_MEDIA_CONNECTION_STATUS = "media_connection_status";
    public static final String MEDIA_CONNECTED = "media_connected";
    public static final String SHARED_ANDROID_AUTO_CONNECTED = "SHARED_ANDROID_AUTO_CONNECTED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_MEDIA_STATUS.equals(intent.getAction())) {
            // Any status other than "media_connected", including a missing extra, is stored as
            // disconnected.
            boolean connected = MEDIA_CONNECTED.equals(intent.getStringExtra(EXTRA_MEDIA_CONNECTION_STATUS));
            // commit writes synchronously, so a read right after sees the new value.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(SHARED_ANDROID_AUTO_CONNECTED, connected).commit();
        }
    }

    public static boolean isAndroidAuto(Context context) {
        // False until a status broadcast has arrived.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHARED_ANDROID_AUTO_CONNECTED, false);
    }
}
