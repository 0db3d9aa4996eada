/*
 * Dagger factory that constructs a fresh VirtualBeaconManager on each get, reading the context,
 * refresh store and logger providers at that time. It does no caching itself.
 */
package com.sytabex.sdk.beacon.virtual;

import android.content.Context;

import com.sytabex.sdk.beacon.refresh.RefreshStore;
import com.sytabex.sdk.log.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VirtualBeaconManager_Factory implements Factory<VirtualBeaconManager> {
  private final Provider<Context> contextProvider;
  private final Provider<RefreshStore> refresh_storeProvider;

  private final Provider<Logger> loggerProvider;


  public VirtualBeaconManager_Factory(Provider<Context> contextProvider,
                                      Provider<RefreshStore> refresh_storeProvider,
                                      Provider<Logger> loggerProvider) {
    // These asserts take effect only when assertions are enabled; without them, null providers are
    // accepted here and fail only on the first get.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert refresh_storeProvider != null;
    this.refresh_storeProvider = refresh_storeProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public VirtualBeaconManager get() {  
    // The providers are read in the constructor's parameter order: context, refresh store, logger.
    return new VirtualBeaconManager(contextProvider.get(), refresh_storeProvider.get(), loggerProvider.get());
  }

  public static Factory<VirtualBeaconManager> create(Provider<Context> contextProvider,
                                                     Provider<RefreshStore> refresh_storeProvider,
                                                     Provider<Logger> loggerProvider) {
    // Static entry point that only wraps the constructor, so callers receive it typed as Factory.
    return new VirtualBeaconManager_Factory(contextProvider, refresh_storeProvider, loggerProvider);
  }
}
