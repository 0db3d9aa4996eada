/*
 * Builds BeaconProviderImpl through Dagger's Factory interface from eight providers, one per
 * constructor argument. The providers are held from construction, and each get call asks every
 * provider for a value and passes them positionally to the constructor. Whether repeated get calls
 * receive new or shared dependency instances depends on the bindings behind the providers; this
 * class itself creates a new BeaconProviderImpl on every call.
 */
package com.sytabex.sdk.beacon.alt;

import com.sytabex.sdk.beacon.ExpiryHandler;
import com.sytabex.sdk.beacon.refresh.RefreshDelayProvider;
import com.sytabex.sdk.beacon.refresh.RefreshStore;
import com.sytabex.sdk.database.BeaconUuidTable;
import com.sytabex.sdk.location.LocationProvider;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.freckle.api.BeaconRequestProvider;
import com.sytabex.sdk.webapi.freckle.provider.FreckleWebApiProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BeaconProviderImpl_Factory implements Factory<BeaconProviderImpl> {
  private final Provider<BeaconUuidTable> databaseProvider;

  private final Provider<ExpiryHandler> expiry_handlerProvider;

  private final Provider<RefreshStore> refresh_storeProvider;

  private final Provider<BeaconRequestProvider> beacon_requestProvider;

  private final Provider<FreckleWebApiProvider> web_api_providerProvider;

  private final Provider<LocationProvider> location_providerProvider;

  private final Provider<RefreshDelayProvider> refreshDelayProvider;

  private final Provider<Logger> loggerProvider;

  public BeaconProviderImpl_Factory(
      Provider<BeaconUuidTable> databaseProvider,
      Provider<ExpiryHandler> expiry_handlerProvider,
      Provider<RefreshStore> refresh_storeProvider,
      Provider<BeaconRequestProvider> beacon_requestProvider,
      Provider<FreckleWebApiProvider> web_api_providerProvider,
      Provider<LocationProvider> location_providerProvider,
      Provider<RefreshDelayProvider> refreshDelayProvider,
      Provider<Logger> loggerProvider) {
    // The asserts run only with Java assertions enabled; otherwise a null provider is stored and
    // fails later, when get calls it.
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert expiry_handlerProvider != null;
    this.expiry_handlerProvider = expiry_handlerProvider;
    assert refresh_storeProvider != null;
    this.refresh_storeProvider = refresh_storeProvider;
    assert beacon_requestProvider != null;
    this.beacon_requestProvider = beacon_requestProvider;
    assert web_api_providerProvider != null;
    this.web_api_providerProvider = web_api_providerProvider;
    assert location_providerProvider != null;
    this.location_providerProvider = location_providerProvider;
    assert refreshDelayProvider != null;
    this.refreshDelayProvider = refreshDelayProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public BeaconProviderImpl get() {
    // Arguments follow the constructor's parameter order; since all eight types differ, a mismatch
    // fails to compile rather than wiring the wrong object.
    return new BeaconProviderImpl(
        databaseProvider.get(),
        expiry_handlerProvider.get(),
        refresh_storeProvider.get(),
        beacon_requestProvider.get(),
        web_api_providerProvider.get(),
        location_providerProvider.get(),
        refreshDelayProvider.get(),
        loggerProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor, returning the instance typed as the Factory
   * interface.
   */
  public static Factory<BeaconProviderImpl> create(
      Provider<BeaconUuidTable> databaseProvider,
      Provider<ExpiryHandler> expiry_handlerProvider,
      Provider<RefreshStore> refresh_storeProvider,
      Provider<BeaconRequestProvider> beacon_requestProvider,
      Provider<FreckleWebApiProvider> web_api_providerProvider,
      Provider<LocationProvider> location_providerProvider,
      Provider<RefreshDelayProvider> refreshDelayProvider,
      Provider<Logger> loggerProvider) {
    return new BeaconProviderImpl_Factory(
        databaseProvider,
        expiry_handlerProvider,
        refresh_storeProvider,
        beacon_requestProvider,
        web_api_providerProvider,
        location_providerProvider,
        refreshDelayProvider,
        loggerProvider);
  }
}
