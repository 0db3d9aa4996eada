/*
 * Dagger Factory producing a ConfigStore by handing the Logger from its provider to
 * module.configStore on each get(). No instance is kept here, so repeated get() calls each reach
 * the module. A null result raises a NullPointerException.
 */
package com.sytabex.sdk.di;

import com.sytabex.sdk.config.ConfigStore;
import com.sytabex.sdk.log.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_ConfigStoreFactory implements Factory<ConfigStore> {
  private final FreckleModule module;
  private final Provider<Logger> lProvider;

  public FreckleModule_ConfigStoreFactory(
      FreckleModule module,
      Provider<Logger> lProvider) {
    assert module != null;
    this.module = module;
    assert lProvider != null;
    this.lProvider = lProvider;
  }

  @Override
  public ConfigStore get() {
    // The Logger is resolved before the module method is entered, so a failure there means the
    // module is never called.
    ConfigStore provided = module.configStore(lProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ConfigStore> create(
      FreckleModule module,
      Provider<Logger> lProvider) {
    return new FreckleModule_ConfigStoreFactory(module, lProvider);
  }
}
