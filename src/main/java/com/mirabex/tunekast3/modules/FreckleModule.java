/*
 * Wraps the Freckle SDK as an application module. initialize builds the SDK client from a Context
 * and an API token, and the other methods forward to it. start, stop and the dialog call log and
 * absorb any Throwable. If building fails, the client stays null, later calls do nothing and the
 * dialog is null.
 */
package com.mirabex.tunekast3.modules;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.mirabex.tunekast3.R;
import com.axhive.logging.LogFactory;
import com.sytabex.sdk.Freckle;

public class FreckleModule extends ApplicationModule implements FreckleHelper.FreckleExtention {

  private Freckle freckle;
  private Context context;
  private String key;

  public void initialize(Object... params) {
    super.initialize(params);
    // Expects the Context at index 0 and the API token at index 1; the context is kept for start
    // and stop.
    this.context = (Context) params[0];
    this.key = (String) params[1];

    try {
      freckle = new Freckle.Builder()
          .setApiToken(key)
          .setNotificationIcon(R.drawable.icon_notifications)
          .build(context);
    } catch (Throwable ex) {
      LogFactory.get().e(FreckleModule.class, "Initialization error: ", ex);
    }
  }

  public void start() {
    if (freckle != null) {
      try {
        freckle.start(context);
      } catch (Throwable ex) {
        LogFactory.get().e(FreckleModule.class, "Start error: ", ex);
      }
    }
  }

  public void stop() {
    if (freckle != null) {
      try {
        freckle.stop(context);
      } catch (Throwable ex) {
        LogFactory.get().e(FreckleModule.class, "stop error: ", ex);
      }
    }
  }

  public AlertDialog createOptOutDialog(Activity activity) {
    AlertDialog dialog = null;
    if (freckle != null) {
      try {
        dialog = freckle.getNotificationsAlertDialog(activity);
      } catch (Throwable ex) {
        LogFactory.get().e(FreckleModule.class, "Fail to get error: ", ex);
        dialog = null;
      }
    }
    return dialog;
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (freckle != null) {
      // Unlike the other calls, this one is not wrapped, so SDK exceptions reach the caller.
      freckle.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}
