/*
 * Declares the public SDK surface: a version string, start and stop from an Activity or Context, a
 * runtime-permission flow whose result callback mirrors Activity's, and a notifications alert
 * dialog.
 */
package com.sytabex.sdk;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

public interface FreckleInterface {

    String getVersion();

    void start(Activity activity);

    void start(Context context);

    void stop(Context context);

    boolean shouldRequestPermissions();
    void requestPermissions(Activity activity);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    AlertDialog getNotificationsAlertDialog(Context context);

}
