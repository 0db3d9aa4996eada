// Stand-in for the old Facebook SDK's session. Facebook sign-in and posting are not rebuilt here:
// a dialog can't open, so its listener is told it was cancelled.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onCancel();
    }

    public Facebook(String appId) {
    }

    /**
     * The listener is always told the dialog was cancelled here; Facebook's SDK opens the dialog.
     */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        listener.onCancel();
    }
}
