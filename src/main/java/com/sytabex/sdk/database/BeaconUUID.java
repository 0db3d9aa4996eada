/*
 * ORMLite row for the beacon_uuid table, holding one beacon UUID string under a string primary
 * key.
 */
package com.sytabex.sdk.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "beacon_uuid") public final class BeaconUUID {

  @DatabaseField(id = true) public String id;

  @DatabaseField public String uuid;

  public BeaconUUID() {
  }

  public BeaconUUID(String uuid) {
    this.uuid = uuid;
  }

  public String getUuid() {
    return uuid;
  }

  /**
   * The output includes id, which the one-argument constructor leaves null.
   */
  @Override public String toString() {
    return "BeaconUUID{" +
        "id='" + id + '\'' +
        ", uuid='" + uuid + '\'' +
        '}';
  }
}
