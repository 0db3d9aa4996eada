/*
 * Builds ApiTokenProviderImpl for dependency injection, taking the ApiTokenTable from its provider
 * on each get() call. Each get() constructs a new instance, and create() is a static shortcut for
 * the constructor.
 */
package com.sytabex.sdk.webapi;

import com.sytabex.sdk.database.ApiTokenTable;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiTokenProviderImpl_Factory implements Factory<ApiTokenProviderImpl> {
  private final Provider<ApiTokenTable> api_token_tableProvider;

  public ApiTokenProviderImpl_Factory(Provider<ApiTokenTable> api_token_tableProvider) {  
    assert api_token_tableProvider != null;
    this.api_token_tableProvider = api_token_tableProvider;
  }

  @Override
  public ApiTokenProviderImpl get() {  
    return new ApiTokenProviderImpl(api_token_tableProvider.get());
  }

  public static Factory<ApiTokenProviderImpl> create(Provider<ApiTokenTable> api_token_tableProvider) {  
    return new ApiTokenProviderImpl_Factory(api_token_tableProvider);
  }
}
