/*
 * Defines how to read the stored opt-in and service-status settings, and how to record changes to
 * them from opt-ins, config responses or a whole settings object.
 */
package com.sytabex.sdk.appsettings;

import com.sytabex.sdk.webapi.config.model.ConfigResponse;
import com.sytabex.sdk.webapi.freckle.model.AppSettings;

public interface AppSettingsProvider {

    AppSettings get();

    boolean notificationsPermitted();

    void onLocationsOptIn(String location_opt_in);

    void onNotificationsOptIn(String notification_opt_in);

    void onConfigResponse(ConfigResponse config_response);

    void save(AppSettings app_settings);

    void onAppSettingsChanged();
}
