/*
 * ORMLite row mapping for the app_settings table. It has a string primary key and three string
 * flags for notification opt-in, location opt-in and service status.
 */
package com.sytabex.sdk.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "app_settings") public final class AppSettingsDao {

  @DatabaseField(id = true) public String id;

  @DatabaseField public String notification_opt_in;

  @DatabaseField public String location_opt_in;

  @DatabaseField public String service_status;

  public AppSettingsDao() {
  }

  /**
   * The id is left null, while the empty constructor serves ORMLite when it loads rows.
   */
  public AppSettingsDao(String notification_opt_in, String location_opt_in,
      String service_status) {
    this.notification_opt_in = notification_opt_in;
    this.location_opt_in = location_opt_in;
    this.service_status = service_status;
  }
}
