/*
 * Hands a mail helper the addresses, subject, body and, when present, the log as the only
 * attachment.
 */
package com.mirabex.tunekast3.utils;

import android.content.Context;
import android.net.Uri;

import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user mail a saved log.
 */
@Singleton
public class LogCollectorUI {

    @Inject
    private Context context;

    public void sendLog(String[] addresses, String subject, String body, Uri log) {
        List<Uri> attachments = new ArrayList<Uri>();
        // A null log sends the mail with no attachments at all.
        if (log != null) {
            attachments.add(log);
        }
        // A false result is only logged; the caller is not told that nothing was sent.
        if (!MirabexHttpUtils.sendEmail(context, addresses, subject, body, attachments)) {
            LogFactory.get().e(LogCollectorUI.class, "No mail app to send the log");
        }
    }
}
