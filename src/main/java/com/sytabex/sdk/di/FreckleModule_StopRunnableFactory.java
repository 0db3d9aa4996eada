/*
 * Dagger factory that builds a FreckleStopRunnable on each get() by passing
 * FreckleModule.stopRunnable the Context its provider gives at that moment, and rejects a null
 * result; create() is the static way to obtain one.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import com.sytabex.sdk.FreckleStopRunnable;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_StopRunnableFactory implements Factory<FreckleStopRunnable> {
  private final FreckleModule module;
  private final Provider<Context> cProvider;

  public FreckleModule_StopRunnableFactory(
      FreckleModule module,
      Provider<Context> cProvider) {
    assert module != null;
    this.module = module;
    assert cProvider != null;
    this.cProvider = cProvider;
  }

  @Override
  public FreckleStopRunnable get() {
    // The Context is taken from the provider on every get(), not once at construction, so each
    // call sees the provider's current answer.
    FreckleStopRunnable provided = module.stopRunnable(cProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<FreckleStopRunnable> create(
      FreckleModule module,
      Provider<Context> cProvider) {
    return new FreckleModule_StopRunnableFactory(module, cProvider);
  }
}
