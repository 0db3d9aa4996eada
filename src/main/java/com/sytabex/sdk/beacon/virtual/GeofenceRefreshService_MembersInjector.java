/*
 * Dagger members injector for GeofenceRefreshService. It runs the IntentService supertype
 * injector, assigns six fields directly from their providers, and wraps the GeofenceSetter
 * provider in a Lazy.
 */
package com.sytabex.sdk.beacon.virtual;

import android.app.IntentService;

import com.sytabex.sdk.beacon.ExpiryHandler;
import com.sytabex.sdk.beacon.refresh.RefreshDelayProvider;
import com.sytabex.sdk.beacon.refresh.RefreshStore;
import com.sytabex.sdk.geofence.GeofenceSetter;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.freckle.api.BeaconRequestProvider;
import com.sytabex.sdk.webapi.freckle.provider.FreckleWebApiProvider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheckLazy;

import javax.inject.Provider;

public final class GeofenceRefreshService_MembersInjector implements MembersInjector<GeofenceRefreshService> {
  private final MembersInjector<IntentService> supertypeInjector;
  private final Provider<FreckleWebApiProvider> web_api_providerProvider;

  private final Provider<BeaconRequestProvider> beacon_request_providerProvider;

  private final Provider<RefreshStore> refresh_storeProvider;

  private final Provider<ExpiryHandler> expiry_handlerProvider;

  private final Provider<RefreshDelayProvider> refresh_delay_providerProvider;

  private final Provider<Logger> loggerProvider;

  /**
   * Read only through the Lazy built in injectMembers, never directly.
   */
  private final Provider<GeofenceSetter> geofence_setterProvider;

  public GeofenceRefreshService_MembersInjector(
      MembersInjector<IntentService> supertypeInjector,
      Provider<FreckleWebApiProvider> web_api_providerProvider,
      Provider<BeaconRequestProvider> beacon_request_providerProvider,
      Provider<RefreshStore> refresh_storeProvider,
      Provider<ExpiryHandler> expiry_handlerProvider,
      Provider<RefreshDelayProvider> refresh_delay_providerProvider,
      Provider<Logger> loggerProvider,
      Provider<GeofenceSetter> geofence_setterProvider) {
    // These asserts check the providers only when assertions are enabled at runtime. With
    // assertions off, a null provider is stored and fails later in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert web_api_providerProvider != null;
    this.web_api_providerProvider = web_api_providerProvider;
    assert beacon_request_providerProvider != null;
    this.beacon_request_providerProvider = beacon_request_providerProvider;
    assert refresh_storeProvider != null;
    this.refresh_storeProvider = refresh_storeProvider;
    assert expiry_handlerProvider != null;
    this.expiry_handlerProvider = expiry_handlerProvider;
    assert refresh_delay_providerProvider != null;
    this.refresh_delay_providerProvider = refresh_delay_providerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert geofence_setterProvider != null;
    this.geofence_setterProvider = geofence_setterProvider;
  }

  @Override
  public void injectMembers(GeofenceRefreshService instance) {
    // This null check runs whether or not assertions are enabled.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype injection comes first. Each direct field then receives its provider's get() result
    // at injection time.
    supertypeInjector.injectMembers(instance);
    instance.web_api_provider = web_api_providerProvider.get();
    instance.beacon_request_provider = beacon_request_providerProvider.get();
    instance.refresh_store = refresh_storeProvider.get();
    instance.expiry_handler = expiry_handlerProvider.get();
    // Fetched anew on each injection, so the delay sequence continues across intents only if this
    // provider hands back the same instance.
    instance.refresh_delay_provider = refresh_delay_providerProvider.get();
    instance.logger = loggerProvider.get();
    // DoubleCheckLazy defers the provider's get() until the service first calls
    // geofence_setter.get(). It then returns that same instance on every later get() of this Lazy.
    instance.geofence_setter = DoubleCheckLazy.create(geofence_setterProvider);
  }

  public static MembersInjector<GeofenceRefreshService> create(
      MembersInjector<IntentService> supertypeInjector,
      Provider<FreckleWebApiProvider> web_api_providerProvider,
      Provider<BeaconRequestProvider> beacon_request_providerProvider,
      Provider<RefreshStore> refresh_storeProvider,
      Provider<ExpiryHandler> expiry_handlerProvider,
      Provider<RefreshDelayProvider> refresh_delay_providerProvider,
      Provider<Logger> loggerProvider,
      Provider<GeofenceSetter> geofence_setterProvider) {
    // Forwards all eight arguments in constructor order.
    return new GeofenceRefreshService_MembersInjector(supertypeInjector, web_api_providerProvider, beacon_request_providerProvider, refresh_storeProvider, expiry_handlerProvider, refresh_delay_providerProvider, loggerProvider, geofence_setterProvider);
  }
}
