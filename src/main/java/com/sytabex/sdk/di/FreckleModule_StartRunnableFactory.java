/*
 * Dagger factory that builds a FreckleStartRunnable on each get() by passing
 * FreckleModule.startRunnable the Context its provider gives at that moment, and rejects a null
 * result; create() is the static way to obtain one.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import com.sytabex.sdk.FreckleStartRunnable;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_StartRunnableFactory implements Factory<FreckleStartRunnable> {
  private final FreckleModule module;
  private final Provider<Context> cProvider;

  public FreckleModule_StartRunnableFactory(
      FreckleModule module,
      Provider<Context> cProvider) {
    // These asserts only run when the JVM has assertions enabled, so without them a null argument
    // surfaces later, as a NullPointerException in get().
    assert module != null;
    this.module = module;
    assert cProvider != null;
    this.cProvider = cProvider;
  }

  @Override
  public FreckleStartRunnable get() {
    FreckleStartRunnable provided = module.startRunnable(cProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<FreckleStartRunnable> create(
      FreckleModule module,
      Provider<Context> cProvider) {
    return new FreckleModule_StartRunnableFactory(module, cProvider);
  }
}
