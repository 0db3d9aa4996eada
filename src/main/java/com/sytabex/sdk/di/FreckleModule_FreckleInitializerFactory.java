/*
 * Dagger Factory producing the FreckleInitializer through module.freckleInitializer, which
 * receives ten values pulled from the stored Providers on every get(). Among them are a
 * ConfigProvider and a ConfigStore, the types supplied by
 * FreckleModule_ConfigResponseProviderFactory and FreckleModule_ConfigStoreFactory, plus a boxed
 * Integer and a boxed Boolean. The class caches nothing and throws a NullPointerException if the
 * module returns null.
 */
package com.sytabex.sdk.di;

import com.sytabex.sdk.FreckleInitializer;
import com.sytabex.sdk.advertising.AdInfoProvider;
import com.sytabex.sdk.beacon.alt.AltBeaconManager;
import com.sytabex.sdk.beacon.refresh.RefreshDelayProvider;
import com.sytabex.sdk.beacon.virtual.VirtualBeaconManager;
import com.sytabex.sdk.config.ConfigProvider;
import com.sytabex.sdk.config.ConfigStore;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.system.GMSInfoProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_FreckleInitializerFactory implements Factory<FreckleInitializer> {
  private final FreckleModule module;
  private final Provider<AdInfoProvider> aipProvider;
  private final Provider<GMSInfoProvider> gipProvider;
  private final Provider<VirtualBeaconManager> vbmProvider;
  private final Provider<AltBeaconManager> abmProvider;
  private final Provider<ConfigProvider> cmProvider;
  private final Provider<RefreshDelayProvider> rdpProvider;
  private final Provider<ConfigStore> csProvider;
  private final Provider<Integer> sdkProvider;
  private final Provider<Boolean> lcProvider;
  private final Provider<Logger> lProvider;

  public FreckleModule_FreckleInitializerFactory(
      FreckleModule module,
      Provider<AdInfoProvider> aipProvider,
      Provider<GMSInfoProvider> gipProvider,
      Provider<VirtualBeaconManager> vbmProvider,
      Provider<AltBeaconManager> abmProvider,
      Provider<ConfigProvider> cmProvider,
      Provider<RefreshDelayProvider> rdpProvider,
      Provider<ConfigStore> csProvider,
      Provider<Integer> sdkProvider,
      Provider<Boolean> lcProvider,
      Provider<Logger> lProvider) {
    // These asserts are effective only with assertions enabled; otherwise nulls are stored and
    // fail later in get().
    assert module != null;
    this.module = module;
    assert aipProvider != null;
    this.aipProvider = aipProvider;
    assert gipProvider != null;
    this.gipProvider = gipProvider;
    assert vbmProvider != null;
    this.vbmProvider = vbmProvider;
    assert abmProvider != null;
    this.abmProvider = abmProvider;
    assert cmProvider != null;
    this.cmProvider = cmProvider;
    assert rdpProvider != null;
    this.rdpProvider = rdpProvider;
    assert csProvider != null;
    this.csProvider = csProvider;
    assert sdkProvider != null;
    this.sdkProvider = sdkProvider;
    assert lcProvider != null;
    this.lcProvider = lcProvider;
    assert lProvider != null;
    this.lProvider = lProvider;
  }

  @Override
  public FreckleInitializer get() {
    // Arguments resolve left to right, from the ad info provider to the logger, before the module
    // runs. If the ConfigProvider comes through FreckleModule_ConfigResponseProviderFactory, that
    // factory pulls its own ConfigStore. This call then involves two separate module.configStore
    // calls, whose results may or may not be one object. All ten types differ, so reordering is a
    // compile error.
    FreckleInitializer provided = module.freckleInitializer(aipProvider.get(), gipProvider.get(), vbmProvider.get(), abmProvider.get(), cmProvider.get(), rdpProvider.get(), csProvider.get(), sdkProvider.get(), lcProvider.get(), lProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Delegates to the constructor, so assertions and storage behave the same.
   */
  public static Factory<FreckleInitializer> create(
      FreckleModule module,
      Provider<AdInfoProvider> aipProvider,
      Provider<GMSInfoProvider> gipProvider,
      Provider<VirtualBeaconManager> vbmProvider,
      Provider<AltBeaconManager> abmProvider,
      Provider<ConfigProvider> cmProvider,
      Provider<RefreshDelayProvider> rdpProvider,
      Provider<ConfigStore> csProvider,
      Provider<Integer> sdkProvider,
      Provider<Boolean> lcProvider,
      Provider<Logger> lProvider) {
    return new FreckleModule_FreckleInitializerFactory(module, aipProvider, gipProvider, vbmProvider, abmProvider, cmProvider, rdpProvider, csProvider, sdkProvider, lcProvider, lProvider);
  }
}
