/*
 * Builds FreckleInitializerImpl objects for Dagger dependency injection. The constructor stores
 * one Provider per initializer dependency, and get() asks each provider for a value and passes the
 * results straight into the initializer's constructor. The static create method is the usual way
 * generated component code obtains the factory. Nothing is cached here, so whether two get() calls
 * share any dependency depends only on the providers supplied.
 */
package com.sytabex.sdk;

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

/**
 * As a Dagger Factory it acts as a Provider of FreckleInitializerImpl. Its ten provider fields
 * line up one to one with the ten arguments the initializer's constructor receives in get().
 */
public final class FreckleInitializerImpl_Factory implements Factory<FreckleInitializerImpl> {
  private final Provider<AdInfoProvider> ad_info_providerProvider;
  private final Provider<GMSInfoProvider> gms_info_providerProvider;
  private final Provider<VirtualBeaconManager> virtual_beacon_managerProvider;
  private final Provider<AltBeaconManager> alt_beacon_managerProvider;
  private final Provider<ConfigProvider> config_providerProvider;
  private final Provider<RefreshDelayProvider> refresh_delay_providerProvider;
  private final Provider<ConfigStore> config_storeProvider;
  private final Provider<Integer> sdk_intProvider;
  private final Provider<Boolean> location_capableProvider;
  private final Provider<Logger> loggerProvider;

  public FreckleInitializerImpl_Factory(
      Provider<AdInfoProvider> ad_info_providerProvider, 
      Provider<GMSInfoProvider> gms_info_providerProvider, 
      Provider<VirtualBeaconManager> virtual_beacon_managerProvider, 
      Provider<AltBeaconManager> alt_beacon_managerProvider, 
      Provider<ConfigProvider> config_providerProvider, 
      Provider<RefreshDelayProvider> refresh_delay_providerProvider, 
      Provider<ConfigStore> config_storeProvider, 
      Provider<Integer> sdk_intProvider, 
      Provider<Boolean> location_capableProvider, 
      Provider<Logger> loggerProvider) {  
    // These checks run only when Java assertions are enabled. Without them a null provider is
    // stored as is, and the failure shows up later as a NullPointerException when get()
    // dereferences it.
    assert ad_info_providerProvider != null;
    this.ad_info_providerProvider = ad_info_providerProvider;
    assert gms_info_providerProvider != null;
    this.gms_info_providerProvider = gms_info_providerProvider;
    assert virtual_beacon_managerProvider != null;
    this.virtual_beacon_managerProvider = virtual_beacon_managerProvider;
    assert alt_beacon_managerProvider != null;
    this.alt_beacon_managerProvider = alt_beacon_managerProvider;
    assert config_providerProvider != null;
    this.config_providerProvider = config_providerProvider;
    assert refresh_delay_providerProvider != null;
    this.refresh_delay_providerProvider = refresh_delay_providerProvider;
    assert config_storeProvider != null;
    this.config_storeProvider = config_storeProvider;
    assert sdk_intProvider != null;
    this.sdk_intProvider = sdk_intProvider;
    assert location_capableProvider != null;
    this.location_capableProvider = location_capableProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public FreckleInitializerImpl get() {    
    // Each call builds a new initializer and calls get() on all ten providers in this argument
    // order, so providers that create objects are asked again every time. An exception from any
    // provider aborts construction.
    return new FreckleInitializerImpl(
        ad_info_providerProvider.get(), 
        gms_info_providerProvider.get(), 
        virtual_beacon_managerProvider.get(), 
        alt_beacon_managerProvider.get(), 
        config_providerProvider.get(), 
        refresh_delay_providerProvider.get(), 
        config_storeProvider.get(), 
        sdk_intProvider.get(), 
        location_capableProvider.get(), 
        loggerProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor. It adds no checks beyond the constructor's
   * assertions and returns the factory typed as the Factory interface.
   */
  public static Factory<FreckleInitializerImpl> create(
      Provider<AdInfoProvider> ad_info_providerProvider, 
      Provider<GMSInfoProvider> gms_info_providerProvider, 
      Provider<VirtualBeaconManager> virtual_beacon_managerProvider, 
      Provider<AltBeaconManager> alt_beacon_managerProvider, 
      Provider<ConfigProvider> config_providerProvider, 
      Provider<RefreshDelayProvider> refresh_delay_providerProvider, 
      Provider<ConfigStore> config_storeProvider, 
      Provider<Integer> sdk_intProvider, 
      Provider<Boolean> location_capableProvider, 
      Provider<Logger> loggerProvider) {  
    return new FreckleInitializerImpl_Factory(
        ad_info_providerProvider, 
        gms_info_providerProvider, 
        virtual_beacon_managerProvider, 
        alt_beacon_managerProvider, 
        config_providerProvider, 
        refresh_delay_providerProvider, 
        config_storeProvider, 
        sdk_intProvider, 
        location_capableProvider, 
        loggerProvider);
  }
}
