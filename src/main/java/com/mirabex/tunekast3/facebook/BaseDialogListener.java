/*
 * Lets a subclass implement only the dialog's completion and error callbacks, since a cancel needs
 * nothing beyond a log entry.
 */
package com.mirabex.tunekast3.facebook;

import com.axhive.logging.LogFactory;
import com.facebook.android.Facebook;

/**
 * A Facebook dialog listener for callers that only handle the completion; a cancel is logged.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {

    @Override
    public void onCancel() {
        // Logged at info level because a cancel by the user is not an error.
        LogFactory.get().i(BaseDialogListener.class, "Facebook dialog canceled");
    }
}
