// Stand-in for Nielsen's measurement SDK. There is no Nielsen server: the SDK is valid when its
// JSON config names an appid, logs what it would measure, tells the notifier when it starts and
// stops, and keeps the user's opt-out choice in the app's preferences. Its opt-out page is a
// local one whose two links are the answers that userOptOut takes.
package com.nielsen.app.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSdk {

    private static final int EVENT_STARTED = 1;
    private static final int EVENT_STOPPED = 2;

    private static final String TAG = "NielsenAppSdk";
    private static final String OPT_OUT = "nielsenappsdk://1";
    private static final String OPT_IN = "nielsenappsdk://0";

    private final IAppNotifier notifier;
    private final SharedPreferences preferences;
    private final boolean valid;

    public AppSdk(Context context, String config, IAppNotifier notifier) {
        this.notifier = notifier;
        this.preferences = context.getSharedPreferences("nielsen_app_sdk", Context.MODE_PRIVATE);
        String appId = null;
        try {
            appId = new JSONObject(config).optString("appid", null);
        } catch (JSONException e) {
            Log.w(TAG, "Config is not JSON: " + config);
        }
        valid = appId != null && !appId.isEmpty();
    }

    public boolean isValid() {
        return valid;
    }

    public void play(String channelInfo) {
        measure("play " + channelInfo);
        notifier.onAppSdkEvent(System.currentTimeMillis(), EVENT_STARTED, "play");
    }

    public void loadMetadata(String metadata) {
        measure("metadata " + metadata);
    }

    public void setPlayheadPosition(long position) {
        measure("playhead " + position);
    }

    public void stop() {
        measure("stop");
        notifier.onAppSdkEvent(System.currentTimeMillis(), EVENT_STOPPED, "stop");
    }

    public String userOptOutURLString() {
        return "data:text/html,<a href=\"" + OPT_OUT + "\">Opt out</a><br><a href=\"" + OPT_IN
                + "\">Opt in</a>";
    }

    /** Takes the link the user followed on the opt-out page; any other value changes nothing. */
    public boolean userOptOut(String choice) {
        if (!OPT_OUT.equals(choice) && !OPT_IN.equals(choice)) {
            return false;
        }
        preferences.edit().putBoolean("opted_out", OPT_OUT.equals(choice)).apply();
        return true;
    }

    private void measure(String what) {
        if (valid && !preferences.getBoolean("opted_out", false)) {
            Log.i(TAG, what);
        }
    }
}
