/*
 * Static helpers over AlertDialog. The public showMessageBox overloads and showMessageBoxAndFinish
 * all lead into one private builder, which shows a box that back cannot close, with a single OK
 * button. showOkCancelMessageBox instead returns a dialog that is not yet shown, and its choices
 * are posted through a HandlerWrapper rather than run inline. Every call needs a Context that can
 * host a dialog.
 */
package com.mirabex.tunekast3.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mirabex.tunekast3.R;

/**
 * Message boxes: shown at once with an OK button, or built with OK and Cancel for the caller to
 * show.
 */
public class DialogUtils {

    public static void showMessageBox(Context context, String message) {
        // With a null title and no action, the box just closes.
        showMessageBox(context, null, message, null);
    }

    public static void showMessageBox(Context context, String title, String message) {
        showMessageBox(context, title, message, null);
    }

    /** onOk, when not null, runs once the box is closed by its button. */
    public static void showMessageBox(Context context, String message, Runnable onOk) {
        showMessageBox(context, null, message, onOk);
    }

    /** The activity finishes once the box is closed. */
    public static void showMessageBoxAndFinish(String message, final Activity activity) {
        // Finishing runs from onOk, after the box is dismissed.
        showMessageBox(activity, null, message, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    /**
     * Back does not close this box, so its OK button is the way out, and onOk runs on that path.
     */
    private static void showMessageBox(Context context, String title, String message, final Runnable onOk) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before onOk runs, so the box is gone when onOk acts, for
                        // example when it finishes the activity.
                        dialog.dismiss();
                        if (onOk != null) {
                            onOk.run();
                        }
                    }
                })
                .show();
    }

    /**
     * The chosen button's runnable is posted through handler once the box closes; going back,
     * where cancelable allows it, counts as Cancel.
     */
    public static AlertDialog showOkCancelMessageBox(Context context, String title, String message, String okText,
                                                     String cancelText, boolean cancelable, final Runnable onOk,
                                                     final Runnable onCancel, final HandlerWrapper handler) {
        // Built with create and not shown: the caller decides when to show it and keeps the dialog
        // to dismiss it later.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Posted rather than run, so it runs after the click handler returns, and
                        // HandlerWrapper skips it once its owner has closed.
                        handler.post(onOk);
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handler.post(onCancel);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only cancelling, as with back, reaches this; dismiss after a button
                        // press does not fire it, so onCancel is posted once per close.
                        handler.post(onCancel);
                    }
                })
                .create();
    }
}
