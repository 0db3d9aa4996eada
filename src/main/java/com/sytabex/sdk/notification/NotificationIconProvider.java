/*
 * Contract for storing and reading the drawable resource id used for notifications.
 */
package com.sytabex.sdk.notification;

public interface NotificationIconProvider {

    void saveNotificationIcon(int icon_res_id);
    int getNotificationIcon();

}
