/*
 * Dagger factory for ConfigUrlProvider that holds providers for its two constructor arguments and
 * resolves them on every get().
 */
package com.sytabex.sdk.config;

import com.sytabex.sdk.integrationdata.IntegrationDataProvider;
import com.sytabex.sdk.log.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigUrlProvider_Factory
    implements Factory<ConfigUrlProvider> {
  private final Provider<IntegrationDataProvider> dataProvider;
  private final Provider<Logger> loggerProvider;

  public ConfigUrlProvider_Factory(Provider<IntegrationDataProvider> dataProvider,
      Provider<Logger> loggerProvider) {  
    // These asserts run only when the JVM has assertions enabled. Otherwise a null provider fails
    // later, in get().
    assert dataProvider != null;
    this.dataProvider = dataProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ConfigUrlProvider get() {  
    // Builds a new instance on each call, fetching both dependencies in argument order.
    return new ConfigUrlProvider(dataProvider.get(), loggerProvider.get());
  }

  public static Factory<ConfigUrlProvider> create(
      Provider<IntegrationDataProvider> dataProvider,
      Provider<Logger> loggerProvider) {  
    return new ConfigUrlProvider_Factory(dataProvider, loggerProvider);
  }
}
