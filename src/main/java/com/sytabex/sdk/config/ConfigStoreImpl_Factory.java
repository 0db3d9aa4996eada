/*
 * Dagger factory that builds ConfigStoreImpl with a Logger taken from the supplied provider.
 */
package com.sytabex.sdk.config;

import com.sytabex.sdk.log.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigStoreImpl_Factory implements Factory<ConfigStoreImpl> {
  private final Provider<Logger> loggerProvider;

  public ConfigStoreImpl_Factory(Provider<Logger> loggerProvider) {  
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ConfigStoreImpl get() {  
    // Each call asks the provider for a Logger and returns a new ConfigStoreImpl, and nothing is
    // cached here.
    return new ConfigStoreImpl(loggerProvider.get());
  }

  public static Factory<ConfigStoreImpl> create(Provider<Logger> loggerProvider) {  
    return new ConfigStoreImpl_Factory(loggerProvider);
  }
}
