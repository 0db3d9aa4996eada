/*
 * Dagger factory whose get() returns the Integer from FreckleModule.sdkInt() on every call and
 * refuses a null.
 */
package com.sytabex.sdk.di;

import dagger.internal.Factory;

public final class FreckleModule_SdkIntFactory implements Factory<Integer> {
  private final FreckleModule module;

  public FreckleModule_SdkIntFactory(FreckleModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Integer get() {
    Integer provided = module.sdkInt();
    // A null from the module fails here at once, not later inside whatever receives the value.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Integer> create(FreckleModule module) {
    return new FreckleModule_SdkIntFactory(module);
  }
}
