/*
 * Dagger Factory supplying an InstallTracker built by module.installTracker from the Android
 * Context and a Logger. On each get() both providers are resolved, Context first and Logger
 * second, and the module is called again since nothing is cached. A null result turns into a
 * NullPointerException. The tracker type is one of the inputs of
 * FreckleModule_ConfigResponseProviderFactory.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import com.sytabex.sdk.appsettings.InstallTracker;
import com.sytabex.sdk.log.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_InstallTrackerFactory implements Factory<InstallTracker> {
  private final FreckleModule module;
  private final Provider<Context> contextProvider;
  private final Provider<Logger> lProvider;

  public FreckleModule_InstallTrackerFactory(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<Logger> lProvider) {
    // These asserts are enforced only with assertions enabled; otherwise a null provider is stored
    // and fails inside get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert lProvider != null;
    this.lProvider = lProvider;
  }

  @Override
  public InstallTracker get() {
    InstallTracker provided = module.installTracker(contextProvider.get(), lProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<InstallTracker> create(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<Logger> lProvider) {
    return new FreckleModule_InstallTrackerFactory(module, contextProvider, lProvider);
  }
}
