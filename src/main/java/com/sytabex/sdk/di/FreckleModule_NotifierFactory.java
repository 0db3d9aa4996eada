/*
 * Produces a Notifier from the module's notifier method, feeding it a Context and a Logger fetched
 * from the two providers given at construction; a null return is rejected with a
 * NullPointerException.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.notification.Notifier;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_NotifierFactory implements Factory<Notifier> {
  private final FreckleModule module;
  private final Provider<Context> contextProvider;
  private final Provider<Logger> loggerProvider;

  public FreckleModule_NotifierFactory(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<Logger> loggerProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public Notifier get() {
    // The Context provider is called before the Logger provider because Java evaluates arguments
    // left to right, which matters only if either provider has side effects.
    Notifier provided = module.notifier(contextProvider.get(), loggerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Notifier> create(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<Logger> loggerProvider) {
    return new FreckleModule_NotifierFactory(module, contextProvider, loggerProvider);
  }
}
