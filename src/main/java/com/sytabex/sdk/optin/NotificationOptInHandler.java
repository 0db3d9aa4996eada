/*
 * Turns the button a user presses in an opt-in dialog into a notification opt-in value and passes
 * it to the injected app settings provider. One handler can serve as the click listener for all of
 * the dialog's buttons.
 */
package com.sytabex.sdk.optin;

import android.content.DialogInterface;

import com.sytabex.sdk.appsettings.AppSettingsProvider;

import javax.inject.Inject;

@SuppressWarnings({"unused"})
public final class NotificationOptInHandler implements DialogInterface.OnClickListener
{
    private AppSettingsProvider app_settings_provider;


    @Inject
    public NotificationOptInHandler(AppSettingsProvider app_settings_provider)
    {
        this.app_settings_provider = app_settings_provider;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Any button other than positive or negative, such as neutral, keeps this default, so
        // "UNSET" is still passed to the provider.
        String new_notification_opt_in = "UNSET";
        switch(which) {
            case DialogInterface.BUTTON_POSITIVE:
                new_notification_opt_in = "ALLOWED";
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                new_notification_opt_in = "DENIED";
                break;
        }

        app_settings_provider.onNotificationsOptIn(new_notification_opt_in);
    }
}
