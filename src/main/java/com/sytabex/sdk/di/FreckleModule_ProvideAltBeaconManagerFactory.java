/*
 * Hands out the AltBeacon library's BeaconManager by calling the module's provideAltBeaconManager
 * with the Context from the injected provider, and converts a null return into a
 * NullPointerException.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.altbeacon.beacon.BeaconManager;

public final class FreckleModule_ProvideAltBeaconManagerFactory implements Factory<BeaconManager> {
  private final FreckleModule module;
  private final Provider<Context> contextProvider;

  public FreckleModule_ProvideAltBeaconManagerFactory(
      FreckleModule module,
      Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public BeaconManager get() {
    // Whether repeated calls yield the same BeaconManager depends only on the module method, since
    // this factory invokes it again on every get().
    BeaconManager provided = module.provideAltBeaconManager(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BeaconManager> create(
      FreckleModule module,
      Provider<Context> contextProvider) {
    return new FreckleModule_ProvideAltBeaconManagerFactory(module, contextProvider);
  }
}
