/*
 * Dagger Factory that produces an ApiTokenTable by passing the FreckleDatabase from its provider
 * to module.apiTokenTable. This class caches nothing, so each get() makes that call anew. A null
 * table is turned into a NullPointerException.
 */
package com.sytabex.sdk.di;

import com.sytabex.sdk.database.ApiTokenTable;
import com.sytabex.sdk.database.FreckleDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_ApiTokenTableFactory implements Factory<ApiTokenTable> {
  private final FreckleModule module;
  private final Provider<FreckleDatabase> dbProvider;

  public FreckleModule_ApiTokenTableFactory(
      FreckleModule module,
      Provider<FreckleDatabase> dbProvider) {
    // These asserts apply only when Java assertions are enabled; otherwise a null is stored and
    // fails later inside get().
    assert module != null;
    this.module = module;
    assert dbProvider != null;
    this.dbProvider = dbProvider;
  }

  @Override
  public ApiTokenTable get() {
    ApiTokenTable provided = module.apiTokenTable(dbProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ApiTokenTable> create(
      FreckleModule module,
      Provider<FreckleDatabase> dbProvider) {
    return new FreckleModule_ApiTokenTableFactory(module, dbProvider);
  }
}
