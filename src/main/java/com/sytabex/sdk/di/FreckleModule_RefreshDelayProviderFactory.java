/*
 * Hands out the RefreshDelayProvider returned by the module's refreshDelayProvider, which takes no
 * arguments, and throws a NullPointerException rather than returning null.
 */
package com.sytabex.sdk.di;

import com.sytabex.sdk.beacon.refresh.RefreshDelayProvider;

import dagger.internal.Factory;

public final class FreckleModule_RefreshDelayProviderFactory implements Factory<RefreshDelayProvider> {
  private final FreckleModule module;

  public FreckleModule_RefreshDelayProviderFactory(FreckleModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public RefreshDelayProvider get() {
    // The module is called on each get(), and this class holds no instance between calls.
    RefreshDelayProvider provided = module.refreshDelayProvider();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RefreshDelayProvider> create(FreckleModule module) {
    return new FreckleModule_RefreshDelayProviderFactory(module);
  }
}
