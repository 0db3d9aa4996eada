/*
 * Dagger Factory with no dependencies beyond the module. Each get() calls module.gmsInfoProvider
 * and returns its GMSInfoProvider, throwing a NullPointerException if that is null. Its output
 * type is one of the inputs of FreckleModule_FreckleInitializerFactory.
 */
package com.sytabex.sdk.di;

import com.sytabex.sdk.system.GMSInfoProvider;

import dagger.internal.Factory;

public final class FreckleModule_GmsInfoProviderFactory implements Factory<GMSInfoProvider> {
  private final FreckleModule module;

  public FreckleModule_GmsInfoProviderFactory(FreckleModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public GMSInfoProvider get() {
    GMSInfoProvider provided = module.gmsInfoProvider();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<GMSInfoProvider> create(FreckleModule module) {
    return new FreckleModule_GmsInfoProviderFactory(module);
  }
}
