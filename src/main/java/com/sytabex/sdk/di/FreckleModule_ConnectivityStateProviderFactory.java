/*
 * Dagger Factory yielding a ConnectivityStateProvider from a ConnectivityManager, the type
 * FreckleModule_ConnectivityManagerFactory produces. Each get() resolves the manager and calls
 * module.connectivityStateProvider again. A null result becomes a NullPointerException.
 */
package com.sytabex.sdk.di;

import android.net.ConnectivityManager;

import com.sytabex.sdk.system.ConnectivityStateProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_ConnectivityStateProviderFactory implements Factory<ConnectivityStateProvider> {
  private final FreckleModule module;
  private final Provider<ConnectivityManager> cProvider;

  public FreckleModule_ConnectivityStateProviderFactory(
      FreckleModule module,
      Provider<ConnectivityManager> cProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails inside get().
    assert module != null;
    this.module = module;
    assert cProvider != null;
    this.cProvider = cProvider;
  }

  @Override
  public ConnectivityStateProvider get() {
    ConnectivityStateProvider provided = module.connectivityStateProvider(cProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ConnectivityStateProvider> create(
      FreckleModule module,
      Provider<ConnectivityManager> cProvider) {
    return new FreckleModule_ConnectivityStateProviderFactory(module, cProvider);
  }
}
