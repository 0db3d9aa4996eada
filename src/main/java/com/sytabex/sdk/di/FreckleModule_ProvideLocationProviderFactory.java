/*
 * Builds a LocationProvider by passing a Context, a Play services LocationRequest, a
 * FreckleStopRunnable and a Logger to the module's provideLocationProvider. Each input comes from
 * its own Provider and is fetched only inside get(), so nothing is resolved when the factory is
 * created. A null LocationProvider causes a NullPointerException instead of being returned.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import com.sytabex.sdk.FreckleStopRunnable;
import com.sytabex.sdk.location.LocationProvider;
import com.sytabex.sdk.log.Logger;
import com.google.android.gms.location.LocationRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_ProvideLocationProviderFactory implements Factory<LocationProvider> {
  private final FreckleModule module;
  private final Provider<Context> contextProvider;
  /**
   * Holds the source of the LocationRequest; the request factory in this package produces that
   * type from the module with no other inputs.
   */
  private final Provider<LocationRequest> requestProvider;
  private final Provider<FreckleStopRunnable> stopProvider;
  private final Provider<Logger> loggerProvider;

  public FreckleModule_ProvideLocationProviderFactory(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<LocationRequest> requestProvider,
      Provider<FreckleStopRunnable> stopProvider,
      Provider<Logger> loggerProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert requestProvider != null;
    this.requestProvider = requestProvider;
    assert stopProvider != null;
    this.stopProvider = stopProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public LocationProvider get() {
    // Providers are asked in argument order, Context first and Logger last; if any of them throws,
    // the module method is never called.
    LocationProvider provided = module.provideLocationProvider(contextProvider.get(), requestProvider.get(), stopProvider.get(), loggerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LocationProvider> create(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<LocationRequest> requestProvider,
      Provider<FreckleStopRunnable> stopProvider,
      Provider<Logger> loggerProvider) {
    return new FreckleModule_ProvideLocationProviderFactory(module, contextProvider, requestProvider, stopProvider, loggerProvider);
  }
}
