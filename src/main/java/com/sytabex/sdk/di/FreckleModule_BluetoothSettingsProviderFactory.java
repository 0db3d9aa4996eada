/*
 * Provides a BluetoothSettingsProvider by calling FreckleModule.bluetoothSettingsProvider with a
 * Context and a Logger taken from the injected providers on each get. A null result is turned into
 * a NullPointerException instead of being handed to the caller. No instance is kept, so repeated
 * gets build separate providers.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import com.sytabex.sdk.bluetooth.BluetoothSettingsProvider;
import com.sytabex.sdk.log.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_BluetoothSettingsProviderFactory implements Factory<BluetoothSettingsProvider> {
  private final FreckleModule module;
  private final Provider<Context> contextProvider;
  private final Provider<Logger> loggerProvider;

  public FreckleModule_BluetoothSettingsProviderFactory(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<Logger> loggerProvider) {
    // These asserts are checked only when assertions are enabled at runtime.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public BluetoothSettingsProvider get() {
    BluetoothSettingsProvider provided = module.bluetoothSettingsProvider(contextProvider.get(), loggerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * create is the static entry point for building this factory; it applies the same constructor
   * checks.
   */
  public static Factory<BluetoothSettingsProvider> create(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<Logger> loggerProvider) {
    return new FreckleModule_BluetoothSettingsProviderFactory(module, contextProvider, loggerProvider);
  }
}
