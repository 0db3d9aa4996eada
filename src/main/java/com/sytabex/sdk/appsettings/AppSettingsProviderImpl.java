/*
 * Keeps the opt-in and service-status settings in the record read and written through
 * AppSettingsTable, and clears the ConfigStore when an opt-in is recorded. Each mutator reads the
 * DAO, changes it and saves it back. get() also adds the fresh-install flag from InstallTracker,
 * which is not stored in the table.
 */
package com.sytabex.sdk.appsettings;

import com.sytabex.sdk.config.ConfigStore;
import com.sytabex.sdk.database.AppSettingsDao;
import com.sytabex.sdk.database.AppSettingsTable;
import com.sytabex.sdk.webapi.config.model.ConfigResponse;
import com.sytabex.sdk.webapi.freckle.model.AppSettings;

public final class AppSettingsProviderImpl implements AppSettingsProvider {

    AppSettingsTable app_settings_table;
    ConfigStore      config_store;
    InstallTracker   install_tracker;

    public AppSettingsProviderImpl(AppSettingsTable app_settings_table, ConfigStore config_store,
                                   InstallTracker install_tracker) {

        this.app_settings_table = app_settings_table;
        this.config_store = config_store;
        this.install_tracker = install_tracker;
    }

    @Override public AppSettings get() {

        AppSettingsDao dao = app_settings_table.get();
        return new AppSettings(dao.location_opt_in, dao.notification_opt_in, dao.service_status,
                install_tracker.isFreshInstall());
    }

    @Override public boolean notificationsPermitted() {
        // Only the exact string ALLOWED counts. A null or any other value means not permitted.
        return "ALLOWED"
                .equals(app_settings_table.get().notification_opt_in);
    }

    @Override public void onLocationsOptIn(String new_location_opt_in) {

        AppSettingsDao dao = app_settings_table.get();
        dao.location_opt_in = new_location_opt_in;
        app_settings_table.save(dao);
        // Clears the config store even when the new value equals the old one.
        onAppSettingsChanged();
    }

    @Override public void onNotificationsOptIn(String new_notification_opt_in) {

        AppSettingsDao dao = app_settings_table.get();
        dao.notification_opt_in = new_notification_opt_in;
        app_settings_table.save(dao);
        onAppSettingsChanged();
    }

    @Override public void onConfigResponse(ConfigResponse config_response) {

        AppSettingsDao dao = app_settings_table.get();
        dao.service_status = config_response.getServiceStatus();
        // Only the service status changes here, and the config store is left intact.
        app_settings_table.save(dao);
    }

    @Override public void save(AppSettings app_settings) {
        AppSettingsDao dao = app_settings_table.get();

        // Compared before the fields are overwritten, because the check reads the old DAO values.
        // Only opt-in differences clear the config store; a service-status change does not.
        if (appSettingsHaveChanged(app_settings, dao)) {
            onAppSettingsChanged();
        }

        dao.notification_opt_in = app_settings.getNotificationOptIn();
        dao.location_opt_in = app_settings.getLocationOptIn();
        dao.service_status = app_settings.getServiceStatus();

        app_settings_table.save(dao);
    }

    protected boolean appSettingsHaveChanged(AppSettings app_settings, AppSettingsDao dao) {
        // Needs non-null opt-ins in app_settings, since equals is called on them; a null stored
        // value counts as a change.
        return !app_settings.getNotificationOptIn().equals(dao.notification_opt_in)
                || !app_settings.getLocationOptIn().equals(dao.location_opt_in);
    }

    @Override public void onAppSettingsChanged() {

        config_store.clear();
    }
}
