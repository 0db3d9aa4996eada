/*
 * Returns the Context that FreckleModule.provideContext yields and has no dependencies of its own;
 * it can serve the many factories here that take a Provider<Context>, and a null Context fails
 * here with a NullPointerException.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import dagger.internal.Factory;

public final class FreckleModule_ProvideContextFactory implements Factory<Context> {
  private final FreckleModule module;

  public FreckleModule_ProvideContextFactory(FreckleModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    Context provided = module.provideContext();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Context> create(FreckleModule module) {
    return new FreckleModule_ProvideContextFactory(module);
  }
}
