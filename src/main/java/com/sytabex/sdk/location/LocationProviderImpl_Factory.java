/*
 * Dagger factory that builds a new LocationProviderImpl on each get() call, taking the context,
 * location request, stop runnable and logger from their providers at that moment. The factory
 * caches nothing, so every get() also builds and connects a new GoogleApiClient. create() is the
 * static way to obtain a factory from the four providers.
 */
package com.sytabex.sdk.location;

import android.content.Context;

import com.sytabex.sdk.FreckleStopRunnable;
import com.sytabex.sdk.log.Logger;
import com.google.android.gms.location.LocationRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A {@link Factory} implementation for {@link LocationProviderImpl}.
 *
 */
public final class LocationProviderImpl_Factory implements Factory<LocationProviderImpl> {
  private final Provider<Context> contextProvider;
  private final Provider<LocationRequest> location_requestProvider;
  private final Provider<FreckleStopRunnable> stopRunnableProvider;
  private final Provider<Logger> loggerProvider;

  public LocationProviderImpl_Factory(Provider<Context> contextProvider,
      Provider<LocationRequest> location_requestProvider,
      Provider<FreckleStopRunnable> stopRunnableProvider, Provider<Logger> loggerProvider) {
    // These asserts reject a null provider only when the JVM runs with assertions enabled.
    // Otherwise the null is stored and fails with a NullPointerException on the first get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert location_requestProvider != null;
    this.location_requestProvider = location_requestProvider;
    assert stopRunnableProvider != null;
    this.stopRunnableProvider = stopRunnableProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  /**
   * Providers are resolved here rather than in the constructor, so each call uses the values they
   * supply at call time.
   */
  @Override
  public LocationProviderImpl get() {
    return new LocationProviderImpl(
        contextProvider.get(),
        location_requestProvider.get(),
        stopRunnableProvider.get(),
        loggerProvider.get());
  }

  public static Factory<LocationProviderImpl> create(Provider<Context> contextProvider,
      Provider<LocationRequest> location_requestProvider,
      Provider<FreckleStopRunnable> stopRunnableProvider, Provider<Logger> loggerProvider) {
    return new LocationProviderImpl_Factory(contextProvider, location_requestProvider,
        stopRunnableProvider, loggerProvider);
  }
}
