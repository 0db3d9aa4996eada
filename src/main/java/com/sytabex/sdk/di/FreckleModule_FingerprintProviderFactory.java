/*
 * Dagger Factory that creates the concrete FingerprintProviderImpl from the Android Context
 * through module.fingerprintProvider. That is the exact class ConfigRequestProviderImpl and its
 * factory depend on. Each get() resolves the Context and calls the module again without caching,
 * and a null result becomes a NullPointerException.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import com.sytabex.sdk.fingerprint.FingerprintProviderImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_FingerprintProviderFactory implements Factory<FingerprintProviderImpl> {
  private final FreckleModule module;
  private final Provider<Context> contextProvider;

  public FreckleModule_FingerprintProviderFactory(
      FreckleModule module,
      Provider<Context> contextProvider) {
    // These asserts are checked only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public FingerprintProviderImpl get() {
    FingerprintProviderImpl provided = module.fingerprintProvider(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<FingerprintProviderImpl> create(
      FreckleModule module,
      Provider<Context> contextProvider) {
    return new FreckleModule_FingerprintProviderFactory(module, contextProvider);
  }
}
