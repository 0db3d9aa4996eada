/*
 * Dagger Factory that turns the injected Android Context into a ConnectivityManager via
 * module.connectivityManager. It resolves the Context anew on every get() and caches nothing. Its
 * output type is the input that FreckleModule_ConnectivityStateProviderFactory requests, and a
 * null return is rejected with a NullPointerException.
 */
package com.sytabex.sdk.di;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_ConnectivityManagerFactory implements Factory<ConnectivityManager> {
  private final FreckleModule module;
  private final Provider<Context> cProvider;

  public FreckleModule_ConnectivityManagerFactory(
      FreckleModule module,
      Provider<Context> cProvider) {
    assert module != null;
    this.module = module;
    assert cProvider != null;
    this.cProvider = cProvider;
  }

  @Override
  public ConnectivityManager get() {
    ConnectivityManager provided = module.connectivityManager(cProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ConnectivityManager> create(
      FreckleModule module,
      Provider<Context> cProvider) {
    return new FreckleModule_ConnectivityManagerFactory(module, cProvider);
  }
}
