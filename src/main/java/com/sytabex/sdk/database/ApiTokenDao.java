/*
 * ORMLite row mapping for the apiToken table, with a string primary key and the token.
 */
package com.sytabex.sdk.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "apiToken") public final class ApiTokenDao {

  @DatabaseField(id = true) public String id;

  @DatabaseField public String token;

  public ApiTokenDao() {
  }

  /**
   * Leaves id null, while the no-argument constructor is the one ORMLite uses when reading rows.
   */
  public ApiTokenDao(String token) {
    this.token = token;
  }
}
