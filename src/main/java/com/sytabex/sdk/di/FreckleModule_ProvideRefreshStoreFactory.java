/*
 * Supplies a RefreshStore by calling the module's provideRefreshStore with the Context and Logger
 * its providers return, and throws a NullPointerException when the module yields null.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import com.sytabex.sdk.beacon.refresh.RefreshStore;
import com.sytabex.sdk.log.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_ProvideRefreshStoreFactory implements Factory<RefreshStore> {
  private final FreckleModule module;
  private final Provider<Context> contextProvider;
  private final Provider<Logger> loggerProvider;

  /**
   * The assertions guard against null providers only when assertions are enabled; otherwise a null
   * surfaces later in get().
   */
  public FreckleModule_ProvideRefreshStoreFactory(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<Logger> loggerProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public RefreshStore get() {
    // Both providers are asked on every call, Context first. Because no instance is kept here,
    // each get() may produce a separate RefreshStore unless the module returns a shared one.
    RefreshStore provided = module.provideRefreshStore(contextProvider.get(), loggerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RefreshStore> create(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<Logger> loggerProvider) {
    return new FreckleModule_ProvideRefreshStoreFactory(module, contextProvider, loggerProvider);
  }
}
