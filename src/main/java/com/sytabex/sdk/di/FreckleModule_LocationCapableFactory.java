/*
 * Supplies a Boolean by asking FreckleModule.locationCapable about the PackageManager taken from
 * the injected provider on every get() call, and turns a null answer into a NullPointerException,
 * so callers always receive a non-null value.
 */
package com.sytabex.sdk.di;

import android.content.pm.PackageManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_LocationCapableFactory implements Factory<Boolean> {
  private final FreckleModule module;
  private final Provider<PackageManager> pmProvider;

  public FreckleModule_LocationCapableFactory(
      FreckleModule module,
      Provider<PackageManager> pmProvider) {
    assert module != null;
    this.module = module;
    assert pmProvider != null;
    this.pmProvider = pmProvider;
  }

  @Override
  public Boolean get() {
    // The PackageManager provider is queried anew on each call, because this factory keeps no
    // result of its own between calls.
    Boolean provided = module.locationCapable(pmProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Boolean> create(
      FreckleModule module,
      Provider<PackageManager> pmProvider) {
    return new FreckleModule_LocationCapableFactory(module, pmProvider);
  }
}
