/*
 * Fills the injected fields of BeaconRefreshService: the supertype injector runs first, then
 * beaconProvider and logger are each set from their providers on every call. Those fields are
 * package-private, so direct assignment works only because this class shares the service's
 * package. A null instance is rejected with a NullPointerException before anything is touched.
 */
package com.sytabex.sdk.beacon.alt;

import android.app.IntentService;

import com.sytabex.sdk.log.Logger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BeaconRefreshService_MembersInjector implements MembersInjector<BeaconRefreshService> {
  private final MembersInjector<IntentService> supertypeInjector;
  private final Provider<BeaconProvider> beaconProvider;
  private final Provider<Logger> loggerProvider;

  public BeaconRefreshService_MembersInjector(
      MembersInjector<IntentService> supertypeInjector,
      Provider<BeaconProvider> beaconProvider,
      Provider<Logger> loggerProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;  
    assert beaconProvider != null;
    this.beaconProvider = beaconProvider;  
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(BeaconRefreshService instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members go first, so IntentService's own injection is done before this class's
    // fields are set.
    supertypeInjector.injectMembers(instance);
    instance.beaconProvider = beaconProvider.get();
    instance.logger = loggerProvider.get();
  }

  public static MembersInjector<BeaconRefreshService> create(
      MembersInjector<IntentService> supertypeInjector,
      Provider<BeaconProvider> beaconProvider,
      Provider<Logger> loggerProvider) {  
    return new BeaconRefreshService_MembersInjector(supertypeInjector, beaconProvider, loggerProvider);
  }
}
