/*
 * Dagger Factory that builds the Retrofit OkClient through module.httpClient from a
 * WebApiResponseInterceptor obtained from its provider. Every get() fetches the interceptor and
 * calls the module again, keeping no instance. A null client is rejected with a
 * NullPointerException.
 */
package com.sytabex.sdk.di;

import com.sytabex.sdk.webapi.WebApiResponseInterceptor;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.client.OkClient;

public final class FreckleModule_HttpClientFactory implements Factory<OkClient> {
  private final FreckleModule module;
  private final Provider<WebApiResponseInterceptor> interceptorProvider;

  public FreckleModule_HttpClientFactory(
      FreckleModule module,
      Provider<WebApiResponseInterceptor> interceptorProvider) {
    assert module != null;
    this.module = module;
    assert interceptorProvider != null;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public OkClient get() {
    // The interceptor is resolved before the module method runs, so a failure there prevents the
    // client from being built at all.
    OkClient provided = module.httpClient(interceptorProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<OkClient> create(
      FreckleModule module,
      Provider<WebApiResponseInterceptor> interceptorProvider) {
    return new FreckleModule_HttpClientFactory(module, interceptorProvider);
  }
}
