/*
 * Exposes the module's provideLocationRequest as a Factory of the Play services LocationRequest
 * type. It takes no inputs but the module and turns a null return into a NullPointerException.
 */
package com.sytabex.sdk.di;

import com.google.android.gms.location.LocationRequest;

import dagger.internal.Factory;

public final class FreckleModule_ProvideLocationRequestFactory implements Factory<LocationRequest> {
  private final FreckleModule module;

  public FreckleModule_ProvideLocationRequestFactory(FreckleModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LocationRequest get() {
    // Every call reaches the module again, because this class stores no request.
    LocationRequest provided = module.provideLocationRequest();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LocationRequest> create(FreckleModule module) {
    return new FreckleModule_ProvideLocationRequestFactory(module);
  }
}
