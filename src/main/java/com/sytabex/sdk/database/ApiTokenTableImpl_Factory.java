/*
 * Dagger factory that builds ApiTokenTableImpl from a FreckleDatabase provider.
 */
package com.sytabex.sdk.database;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiTokenTableImpl_Factory
    implements Factory<ApiTokenTableImpl> {
  private final Provider<FreckleDatabase> databaseProvider;

  public ApiTokenTableImpl_Factory(Provider<FreckleDatabase> databaseProvider) {  
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ApiTokenTableImpl get() {  
    // Returns a new table wrapper on each call. Whether the database underneath is shared depends
    // on what the provider returns.
    return new ApiTokenTableImpl(databaseProvider.get());
  }

  public static Factory<ApiTokenTableImpl> create(
      Provider<FreckleDatabase> databaseProvider) {  
    return new ApiTokenTableImpl_Factory(databaseProvider);
  }
}
