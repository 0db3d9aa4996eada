/*
 * Persists a notification icon resource id in the given SharedPreferences and falls back to the
 * application's icon when none is stored.
 */
package com.sytabex.sdk.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

public class NotificationIconProviderImpl implements NotificationIconProvider {

    private final String KEY_NOT_ICON = "NOTIFICATION_ICON_RES_ID";

    private WeakReference<Context> context;
    private SharedPreferences notification_store;

    public NotificationIconProviderImpl(Context context, SharedPreferences notification_store)
    {
        this.context = new WeakReference<Context>(context.getApplicationContext());
        this.notification_store = notification_store;
    }

    @Override
    public void saveNotificationIcon(int icon_res_id)
    {
        SharedPreferences.Editor editor = notification_store.edit();
        // A zero or negative id removes the stored value, so getNotificationIcon reverts to the
        // application icon. apply() writes asynchronously.
        if(icon_res_id <= 0) editor.remove(KEY_NOT_ICON);
        else editor.putInt(KEY_NOT_ICON, icon_res_id);
        editor.apply();
    }

    @Override
    public int getNotificationIcon()
    {
        // The weakly held application context is read only to supply the default icon when the key
        // is absent.
        return notification_store.getInt(KEY_NOT_ICON, context.get().getApplicationInfo().icon);
    }
}
