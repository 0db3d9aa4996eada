/*
 * Returns the Logger built by the module's provideLogger, with no other dependencies, and refuses
 * to pass on null by throwing a NullPointerException.
 */
package com.sytabex.sdk.di;

import com.sytabex.sdk.log.Logger;

import dagger.internal.Factory;

public final class FreckleModule_ProvideLoggerFactory implements Factory<Logger> {
  private final FreckleModule module;

  public FreckleModule_ProvideLoggerFactory(FreckleModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Logger get() {
    // This class holds no Logger, so whether callers share one instance depends on what the module
    // method returns.
    Logger provided = module.provideLogger();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Logger> create(FreckleModule module) {
    return new FreckleModule_ProvideLoggerFactory(module);
  }
}
