/*
 * Dagger factory for BeaconUuidTable that holds providers for the database and the logger.
 */
package com.sytabex.sdk.database;

import com.sytabex.sdk.log.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BeaconUuidTable_Factory
    implements Factory<BeaconUuidTable> {
  private final Provider<FreckleDatabase> databaseProvider;
  private final Provider<Logger> loggerProvider;

  public BeaconUuidTable_Factory(Provider<FreckleDatabase> databaseProvider,
      Provider<Logger> loggerProvider) {  
    // These null checks run only when JVM assertions are enabled.
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public BeaconUuidTable get() {  
    // Each call resolves both providers and creates a new BeaconUuidTable.
    return new BeaconUuidTable(databaseProvider.get(), loggerProvider.get());
  }

  public static Factory<BeaconUuidTable> create(
      Provider<FreckleDatabase> databaseProvider,
      Provider<Logger> loggerProvider) {  
    return new BeaconUuidTable_Factory(databaseProvider, loggerProvider);
  }
}
