/*
 * Creates BeaconActionRequestProvider instances for Dagger. get asks each Provider for a
 * LocationProvider and a DetectedActivityProvider, calls the constructor with them, and then runs
 * the members injector on the result, so each get returns a new instance. The static create method
 * only wraps the three dependencies in a new factory.
 */
package com.sytabex.sdk.webapi.freckle.provider;

import com.sytabex.sdk.detectedactivity.DetectedActivityProvider;
import com.sytabex.sdk.location.LocationProvider;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class BeaconActionRequestProvider_Factory implements Factory<BeaconActionRequestProvider> {
  private final MembersInjector<BeaconActionRequestProvider> membersInjector;
  private final Provider<LocationProvider> locationProvider;
  private final Provider<DetectedActivityProvider> detectedActivityProvider;

  public BeaconActionRequestProvider_Factory(MembersInjector<BeaconActionRequestProvider> membersInjector, Provider<LocationProvider> locationProvider, Provider<DetectedActivityProvider> detectedActivityProvider) {  
    // These asserts reject null dependencies only when Java assertions are enabled; without
    // assertions, nulls are stored unchecked.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert locationProvider != null;
    this.locationProvider = locationProvider;
    assert detectedActivityProvider != null;
    this.detectedActivityProvider = detectedActivityProvider;
  }

  @Override
  public BeaconActionRequestProvider get() {  
    BeaconActionRequestProvider instance = new BeaconActionRequestProvider(locationProvider.get(), detectedActivityProvider.get());
    // Member injection runs after construction, so members injected here are not yet set while the
    // constructor runs.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<BeaconActionRequestProvider> create(MembersInjector<BeaconActionRequestProvider> membersInjector, Provider<LocationProvider> locationProvider, Provider<DetectedActivityProvider> detectedActivityProvider) {  
    return new BeaconActionRequestProvider_Factory(membersInjector, locationProvider, detectedActivityProvider);
  }
}
