/*
 * Dagger factory that builds AppSettingsTableImpl from a FreckleDatabase provider.
 */
package com.sytabex.sdk.database;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppSettingsTableImpl_Factory
    implements Factory<AppSettingsTableImpl> {
  private final Provider<FreckleDatabase> databaseProvider;

  public AppSettingsTableImpl_Factory(Provider<FreckleDatabase> databaseProvider) {  
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AppSettingsTableImpl get() {  
    // Resolves the database provider on each call and wraps the result in a new
    // AppSettingsTableImpl.
    return new AppSettingsTableImpl(databaseProvider.get());
  }

  public static Factory<AppSettingsTableImpl> create(
      Provider<FreckleDatabase> databaseProvider) {  
    return new AppSettingsTableImpl_Factory(databaseProvider);
  }
}
