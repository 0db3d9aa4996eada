/*
 * Contract for reading and replacing the stored API token.
 */
package com.sytabex.sdk.database;

public interface ApiTokenTable {

  ApiTokenDao get();

  void save(ApiTokenDao config);
}
