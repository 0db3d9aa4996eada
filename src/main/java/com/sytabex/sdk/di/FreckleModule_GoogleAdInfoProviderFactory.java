/*
 * Dagger Factory whose AdInfoProvider comes from module.googleAdInfoProvider applied to the
 * injected Android Context. It binds the AdInfoProvider type used by the config request, config
 * provider and initializer factories. Each get() re-resolves the Context and calls the module, and
 * a null becomes a NullPointerException.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import com.sytabex.sdk.advertising.AdInfoProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_GoogleAdInfoProviderFactory implements Factory<AdInfoProvider> {
  private final FreckleModule module;
  private final Provider<Context> cProvider;

  public FreckleModule_GoogleAdInfoProviderFactory(
      FreckleModule module,
      Provider<Context> cProvider) {
    assert module != null;
    this.module = module;
    assert cProvider != null;
    this.cProvider = cProvider;
  }

  @Override
  public AdInfoProvider get() {
    AdInfoProvider provided = module.googleAdInfoProvider(cProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AdInfoProvider> create(
      FreckleModule module,
      Provider<Context> cProvider) {
    return new FreckleModule_GoogleAdInfoProviderFactory(module, cProvider);
  }
}
