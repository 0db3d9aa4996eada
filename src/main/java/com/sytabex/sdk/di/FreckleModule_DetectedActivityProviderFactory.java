/*
 * Dagger Factory building the DetectedActivityProvider from the injected Android Context through
 * module.detectedActivityProvider. Every get() re-resolves the Context and calls the module again,
 * and a null result becomes a NullPointerException. The resulting type supplies one of the four
 * streams ConfigRequestProviderImpl zips into a config request.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import com.sytabex.sdk.detectedactivity.DetectedActivityProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_DetectedActivityProviderFactory implements Factory<DetectedActivityProvider> {
  private final FreckleModule module;
  private final Provider<Context> cProvider;

  public FreckleModule_DetectedActivityProviderFactory(
      FreckleModule module,
      Provider<Context> cProvider) {
    assert module != null;
    this.module = module;
    assert cProvider != null;
    this.cProvider = cProvider;
  }

  @Override
  public DetectedActivityProvider get() {
    DetectedActivityProvider provided = module.detectedActivityProvider(cProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DetectedActivityProvider> create(
      FreckleModule module,
      Provider<Context> cProvider) {
    return new FreckleModule_DetectedActivityProviderFactory(module, cProvider);
  }
}
