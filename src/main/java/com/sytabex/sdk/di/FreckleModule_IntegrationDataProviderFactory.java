/*
 * Dagger Factory creating the IntegrationDataProvider from the FreckleDatabase through
 * module.integrationDataProvider. It asks for the same database type as
 * FreckleModule_ApiTokenTableFactory. Each get() resolves the database and calls the module again,
 * and a null result raises a NullPointerException. Its output is the source of the map that
 * ConfigRequestProviderImpl reads via getMap when building a request.
 */
package com.sytabex.sdk.di;

import com.sytabex.sdk.database.FreckleDatabase;
import com.sytabex.sdk.integrationdata.IntegrationDataProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_IntegrationDataProviderFactory implements Factory<IntegrationDataProvider> {
  private final FreckleModule module;
  private final Provider<FreckleDatabase> dbProvider;

  public FreckleModule_IntegrationDataProviderFactory(
      FreckleModule module,
      Provider<FreckleDatabase> dbProvider) {
    assert module != null;
    this.module = module;
    assert dbProvider != null;
    this.dbProvider = dbProvider;
  }

  @Override
  public IntegrationDataProvider get() {
    IntegrationDataProvider provided = module.integrationDataProvider(dbProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<IntegrationDataProvider> create(
      FreckleModule module,
      Provider<FreckleDatabase> dbProvider) {
    return new FreckleModule_IntegrationDataProviderFactory(module, dbProvider);
  }
}
