/*
 * Wraps FreckleModule.osVersion as a String factory that needs no other dependencies and throws a
 * NullPointerException instead of handing out a null version string.
 */
package com.sytabex.sdk.di;

import dagger.internal.Factory;

public final class FreckleModule_OsVersionFactory implements Factory<String> {
  private final FreckleModule module;

  public FreckleModule_OsVersionFactory(FreckleModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public String get() {
    // Nothing is cached, so the module method runs on every get().
    String provided = module.osVersion();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<String> create(FreckleModule module) {
    return new FreckleModule_OsVersionFactory(module);
  }
}
