/*
 * Contract for reading, replacing and resetting the stored app settings.
 */
package com.sytabex.sdk.database;

public interface AppSettingsTable {

  AppSettingsDao get();

  void save(AppSettingsDao config);

  AppSettingsDao getDefaultAppSettingsDao();
}
