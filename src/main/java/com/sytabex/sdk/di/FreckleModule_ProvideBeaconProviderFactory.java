/*
 * Assembles a BeaconProvider from eight collaborators, each held as its own Provider in a field.
 * get() pulls all eight in field order, hands them to the module's provideBeaconProvider and turns
 * a null result into a NullPointerException. All eight provider types differ, so a swapped
 * argument in the constructor or create() fails to compile rather than wiring the wrong value.
 */
package com.sytabex.sdk.di;

import com.sytabex.sdk.beacon.ExpiryHandler;
import com.sytabex.sdk.beacon.alt.BeaconProvider;
import com.sytabex.sdk.beacon.refresh.RefreshDelayProvider;
import com.sytabex.sdk.beacon.refresh.RefreshStore;
import com.sytabex.sdk.database.BeaconUuidTable;
import com.sytabex.sdk.location.LocationProvider;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.freckle.api.BeaconRequestProvider;
import com.sytabex.sdk.webapi.freckle.provider.FreckleWebApiProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_ProvideBeaconProviderFactory implements Factory<BeaconProvider> {
  private final FreckleModule module;
  /**
   * There is one Provider per argument of provideBeaconProvider, and none is resolved until get()
   * runs, so building this factory constructs none of them.
   */
  private final Provider<BeaconUuidTable> tableProvider;
  private final Provider<ExpiryHandler> expiryProvider;
  private final Provider<RefreshStore> refreshProvider;
  private final Provider<BeaconRequestProvider> request_providerProvider;
  private final Provider<FreckleWebApiProvider> api_providerProvider;
  private final Provider<LocationProvider> location_providerProvider;
  private final Provider<RefreshDelayProvider> delay_providerProvider;
  private final Provider<Logger> loggerProvider;

  /**
   * Every provider is asserted non-null; with assertions disabled, a missing one is stored anyway
   * and fails only when get() dereferences it.
   */
  public FreckleModule_ProvideBeaconProviderFactory(
      FreckleModule module,
      Provider<BeaconUuidTable> tableProvider,
      Provider<ExpiryHandler> expiryProvider,
      Provider<RefreshStore> refreshProvider,
      Provider<BeaconRequestProvider> request_providerProvider,
      Provider<FreckleWebApiProvider> api_providerProvider,
      Provider<LocationProvider> location_providerProvider,
      Provider<RefreshDelayProvider> delay_providerProvider,
      Provider<Logger> loggerProvider) {
    assert module != null;
    this.module = module;
    assert tableProvider != null;
    this.tableProvider = tableProvider;
    assert expiryProvider != null;
    this.expiryProvider = expiryProvider;
    assert refreshProvider != null;
    this.refreshProvider = refreshProvider;
    assert request_providerProvider != null;
    this.request_providerProvider = request_providerProvider;
    assert api_providerProvider != null;
    this.api_providerProvider = api_providerProvider;
    assert location_providerProvider != null;
    this.location_providerProvider = location_providerProvider;
    assert delay_providerProvider != null;
    this.delay_providerProvider = delay_providerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public BeaconProvider get() {
    // Arguments are evaluated left to right, so the providers run in field order; if one throws,
    // the later providers are never asked and no BeaconProvider is built. Each get() goes through
    // the module again and asks every provider afresh.
    BeaconProvider provided = module.provideBeaconProvider(tableProvider.get(), expiryProvider.get(), refreshProvider.get(), request_providerProvider.get(), api_providerProvider.get(), location_providerProvider.get(), delay_providerProvider.get(), loggerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * The parameter order mirrors the order in which get() passes the values to
   * provideBeaconProvider.
   */
  public static Factory<BeaconProvider> create(
      FreckleModule module,
      Provider<BeaconUuidTable> tableProvider,
      Provider<ExpiryHandler> expiryProvider,
      Provider<RefreshStore> refreshProvider,
      Provider<BeaconRequestProvider> request_providerProvider,
      Provider<FreckleWebApiProvider> api_providerProvider,
      Provider<LocationProvider> location_providerProvider,
      Provider<RefreshDelayProvider> delay_providerProvider,
      Provider<Logger> loggerProvider) {
    return new FreckleModule_ProvideBeaconProviderFactory(module, tableProvider, expiryProvider, refreshProvider, request_providerProvider, api_providerProvider, location_providerProvider, delay_providerProvider, loggerProvider);
  }
}
