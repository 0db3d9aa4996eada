/*
 * Shows toasts on a Handler's thread and posts or cancels ongoing notifications through
 * NotificationManager. Each notification call runs under notificationLockObject. The notifyMessage
 * overloads take values from NotificationSettings, optionally replacing the title or text, and all
 * pass them to the five-argument version.
 */
package com.mirabex.media.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.axhive.logging.LogFactory;

public class NotificationUtils {

    private Object notificationLockObject = new Object();
    private Context context;

    private NotificationManager notificationManager;

    private int notificationFlags = Notification.FLAG_ONGOING_EVENT;

    /**
     * The toast is posted to the handler, so the caller may be on any thread; the handler's looper
     * shows it.
     */
    public static void showMessage(final Context context, Handler handler, final int textId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, textId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showMessage(final Context context, Handler handler, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public NotificationUtils(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The new flags are ORed into the existing ones, so FLAG_ONGOING_EVENT is kept and no flag can
     * be removed.
     */
    public void setNotificationFlags(int notificationFlags) {
        this.notificationFlags |= notificationFlags;
    }

    /**
     * The id is the targetLayoutId that was passed to notifyMessage.
     */
    public void cancelNotification(int targetLayout) {
        synchronized (notificationLockObject) {
            notificationManager.cancel(targetLayout);
        }
    }

    public void notifyMessage(NotificationSettings notificationSettings) {
        notifyMessage(
                notificationSettings.getTitle(),
                notificationSettings.getText(),
                notificationSettings.getIcon(),
                notificationSettings.getTargetLayoutId(),
                notificationSettings.getPendingIntent());
    }

    public void notifyMessage(String contentText, NotificationSettings notificationSettings) {
        notifyMessage(
                notificationSettings.getTitle(),
                contentText, notificationSettings.getIcon(),
                notificationSettings.getTargetLayoutId(),
                notificationSettings.getPendingIntent());
    }

    public void notifyMessage(String contentTitle, String contentText, NotificationSettings notificationSettings) {
        notifyMessage(
                contentTitle,
                contentText,
                notificationSettings.getIcon(),
                notificationSettings.getTargetLayoutId(),
                notificationSettings.getPendingIntent());
    }

    public void notifyMessage(
            String contentTitle,
            String contentText,
            int icon,
            int targetLayoutId,
            PendingIntent pendingIntent) {
        synchronized (notificationLockObject) {
            if(notificationManager == null) {
                return;
            }
            // A -1 id or a null intent skips posting without any error.
            if (targetLayoutId == -1 || pendingIntent == null) {
                return;
            }
            try {
                Notification notification = new NotificationCompat.Builder(context)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setSmallIcon(icon)
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .build();
                // Posting again with the same id replaces the notification already shown.
                notificationManager.notify(targetLayoutId, notification);
            } catch (Exception e) {
                // Failures while building or posting are logged, not rethrown.
                LogFactory.get().e(getClass(), "Can't execute method", e);
            }
        }
    }
}
