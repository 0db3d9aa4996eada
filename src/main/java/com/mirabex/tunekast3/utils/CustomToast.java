/*
 * Static wrappers that build and show a Toast in one call, with the short or long duration.
 * Nothing is returned, so the toast cannot be cancelled.
 */
package com.mirabex.tunekast3.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages over the screen.
 */
public class CustomToast {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Stays longer, for messages the user should not miss. */
    public static void showBigToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
