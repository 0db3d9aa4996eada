/*
 * Turns FreckleModule.bluetoothLeCapable into a Boolean provider. get passes the current Context
 * and SDK_INT value to the module and returns its answer, rejecting null with
 * NullPointerException. No value is cached here, so each get repeats the feature check.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_BluetoothLeCapableFactory implements Factory<Boolean> {
  private final FreckleModule module;
  private final Provider<Context> contextProvider;
  private final Provider<Integer> sdk_intProvider;

  public FreckleModule_BluetoothLeCapableFactory(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<Integer> sdk_intProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails later, inside get.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert sdk_intProvider != null;
    this.sdk_intProvider = sdk_intProvider;
  }

  @Override
  public Boolean get() {
    Boolean provided = module.bluetoothLeCapable(contextProvider.get(), sdk_intProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Boolean> create(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<Integer> sdk_intProvider) {
    return new FreckleModule_BluetoothLeCapableFactory(module, contextProvider, sdk_intProvider);
  }
}
