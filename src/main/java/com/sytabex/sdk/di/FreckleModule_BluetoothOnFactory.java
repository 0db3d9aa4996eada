/*
 * Dagger Factory handing out module.bluetoothOn as a boxed Boolean. Because the value is boxed, a
 * null return is possible, and get() rejects it with a NullPointerException. Each get() asks the
 * module again.
 */
package com.sytabex.sdk.di;

import dagger.internal.Factory;

public final class FreckleModule_BluetoothOnFactory implements Factory<Boolean> {
  private final FreckleModule module;

  public FreckleModule_BluetoothOnFactory(FreckleModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Boolean get() {
    Boolean provided = module.bluetoothOn();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Boolean> create(FreckleModule module) {
    return new FreckleModule_BluetoothOnFactory(module);
  }
}
