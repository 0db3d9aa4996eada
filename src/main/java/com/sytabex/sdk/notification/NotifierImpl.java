/*
 * Posts notifications through Android's NotificationManager, logging entry and exit, and turns any
 * Exception thrown while posting into a false result.
 */
package com.sytabex.sdk.notification;

import android.app.Notification;
import android.app.NotificationManager;

import com.sytabex.sdk.log.Logger;

public final class NotifierImpl implements Notifier {

    private final String TAG = "Notifier";
    NotificationManager notification_manager;
    Logger logger;

    public NotifierImpl(NotificationManager notificationManager, Logger logger)
    {
        this.notification_manager = notificationManager;
        this.logger = logger;
    }

    /** @return true on successful posting. */
    @Override
    public boolean postNotification(String notification_tag, int notification_id, Notification notification)
    {
        boolean success = false;

        // This runs before the try, so a null notification throws here instead of returning false.
        logger.d(TAG, "--> postNotification", notification_tag, notification.toString());

        try {
            // The tag and id pair identifies the notification, and posting again with the same
            // pair replaces the earlier one.
            notification_manager.notify(notification_tag, notification_id, notification);
            success = true;
        }
        catch(Exception e)
        {
            logger.e(TAG, e, "postNotification");
        }

        logger.d(TAG, "<-- postNotification");

        return success;
    }


}
