/*
 * Supplies a GeofenceSetter through the module's provideGeofenceSetter, using a Context and a
 * Logger read from the two providers on each get(), and throws a NullPointerException if the
 * module returns null.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import com.sytabex.sdk.geofence.GeofenceSetter;
import com.sytabex.sdk.log.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Three factories in this package produce GeofenceSetter from the same Context and Logger inputs,
 * so which one a consumer gets depends on the Factory wired to it, not on the type.
 */
public final class FreckleModule_ProvideGeofenceSetterFactory implements Factory<GeofenceSetter> {
  private final FreckleModule module;
  private final Provider<Context> contextProvider;
  private final Provider<Logger> loggerProvider;

  public FreckleModule_ProvideGeofenceSetterFactory(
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
  public GeofenceSetter get() {
    GeofenceSetter provided = module.provideGeofenceSetter(contextProvider.get(), loggerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<GeofenceSetter> create(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<Logger> loggerProvider) {
    return new FreckleModule_ProvideGeofenceSetterFactory(module, contextProvider, loggerProvider);
  }
}
