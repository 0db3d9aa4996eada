/*
 * Contract for posting a system notification and reporting whether it succeeded.
 */
package com.sytabex.sdk.notification;

import android.app.Notification;

public interface Notifier {

    boolean postNotification(String notification_tag, int notification_id, Notification notification);

}
