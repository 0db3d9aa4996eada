/*
 * Creates ConfigAdapterProvider instances from four injection providers, one for each constructor
 * argument. The static create method and the constructor are equivalent. Each get call resolves
 * every provider and calls the constructor, so each call produces a new object rather than a
 * shared one.
 */
package com.sytabex.sdk.webapi.config;

import com.sytabex.sdk.config.ConfigUrlProvider;
import com.sytabex.sdk.log.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.RequestInterceptor;
import retrofit.client.OkClient;

public final class ConfigAdapterProvider_Factory implements Factory<ConfigAdapterProvider> {
  private final Provider<ConfigUrlProvider> config_url_providerProvider;
  private final Provider<OkClient> okClientProvider;
  private final Provider<RequestInterceptor> interceptorProvider;
  private final Provider<Logger> loggerProvider;

  public ConfigAdapterProvider_Factory(
      Provider<ConfigUrlProvider> config_url_providerProvider,
      Provider<OkClient> okClientProvider,
      Provider<RequestInterceptor> interceptorProvider,
      Provider<Logger> loggerProvider) {  
    // These null checks run only when the JVM has assertions enabled; otherwise a null provider
    // passes here and fails later in get.
    assert config_url_providerProvider != null;
    this.config_url_providerProvider = config_url_providerProvider;  
    assert okClientProvider != null;
    this.okClientProvider = okClientProvider;  
    assert interceptorProvider != null;
    this.interceptorProvider = interceptorProvider;  
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ConfigAdapterProvider get() {      
    // Providers are resolved in argument order on every call, so a provider that itself creates
    // new objects supplies new arguments each time.
    return new ConfigAdapterProvider(config_url_providerProvider.get(), okClientProvider.get(), interceptorProvider.get(), loggerProvider.get());
  }

  public static Factory<ConfigAdapterProvider> create(
      Provider<ConfigUrlProvider> config_url_providerProvider,
      Provider<OkClient> okClientProvider,
      Provider<RequestInterceptor> interceptorProvider,
      Provider<Logger> loggerProvider) {
    return new ConfigAdapterProvider_Factory(config_url_providerProvider, okClientProvider, interceptorProvider, loggerProvider);
  }
}
