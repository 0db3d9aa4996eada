/*
 * Dagger factory that builds RefreshStoreImpl from a Context provider and a Logger provider,
 * resolving both on each get().
 */
package com.sytabex.sdk.beacon.refresh;

import android.content.Context;

import com.sytabex.sdk.log.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RefreshStoreImpl_Factory implements Factory<RefreshStoreImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<Logger> loggerProvider;

  public RefreshStoreImpl_Factory(Provider<Context> contextProvider,
      Provider<Logger> loggerProvider) {
    // These asserts check only when the runtime has assertions enabled.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public RefreshStoreImpl get() {
    // No caching happens here: every get() constructs a new store, though all instances read and
    // write the same named preferences file.
    return new RefreshStoreImpl(contextProvider.get(), loggerProvider.get());
  }

  public static Factory<RefreshStoreImpl> create(Provider<Context> contextProvider,
      Provider<Logger> loggerProvider) {
    return new RefreshStoreImpl_Factory(contextProvider, loggerProvider);
  }
}
