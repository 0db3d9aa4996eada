/*
 * Exposes FreckleModule.platform as a Factory of String with no inputs other than the module, and
 * rejects a null platform string with a NullPointerException.
 */
package com.sytabex.sdk.di;

import dagger.internal.Factory;

public final class FreckleModule_PlatformFactory implements Factory<String> {
  private final FreckleModule module;

  public FreckleModule_PlatformFactory(FreckleModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public String get() {
    String provided = module.platform();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static shortcut for the constructor, typed as the Factory interface.
   */
  public static Factory<String> create(FreckleModule module) {
    return new FreckleModule_PlatformFactory(module);
  }
}
