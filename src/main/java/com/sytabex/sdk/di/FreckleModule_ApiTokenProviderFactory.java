/*
 * Wraps FreckleModule.apiTokenProvider as a Provider. Each get fetches an ApiTokenTable from its
 * provider, passes it to the module method and returns the result, throwing NullPointerException
 * if that result is null. The static create method builds the factory from a module and a table
 * provider.
 */
package com.sytabex.sdk.di;

import com.sytabex.sdk.database.ApiTokenTable;
import com.sytabex.sdk.webapi.ApiTokenProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_ApiTokenProviderFactory implements Factory<ApiTokenProvider> {
  private final FreckleModule module;
  private final Provider<ApiTokenTable> tableProvider;

  public FreckleModule_ApiTokenProviderFactory(
      FreckleModule module, Provider<ApiTokenTable> tableProvider) {
    // These asserts run only when assertions are enabled at runtime.
    assert module != null;
    this.module = module;
    assert tableProvider != null;
    this.tableProvider = tableProvider;
  }

  @Override
  public ApiTokenProvider get() {
    ApiTokenProvider provided = module.apiTokenProvider(tableProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ApiTokenProvider> create(
      FreckleModule module, Provider<ApiTokenTable> tableProvider) {
    return new FreckleModule_ApiTokenProviderFactory(module, tableProvider);
  }
}
