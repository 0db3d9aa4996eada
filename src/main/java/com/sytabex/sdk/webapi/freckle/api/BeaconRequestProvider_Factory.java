/*
 * Creates BeaconRequestProvider instances from a location provider and a detected-activity
 * provider. The static create method and the constructor are equivalent, and each get call
 * resolves both providers and builds a new instance.
 */
package com.sytabex.sdk.webapi.freckle.api;

import com.sytabex.sdk.detectedactivity.DetectedActivityProvider;
import com.sytabex.sdk.location.LocationProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BeaconRequestProvider_Factory implements Factory<BeaconRequestProvider> {
  private final Provider<LocationProvider> locationProvider;
  private final Provider<DetectedActivityProvider> detectedActivityProvider;

  public BeaconRequestProvider_Factory(
      Provider<LocationProvider> locationProvider,
      Provider<DetectedActivityProvider> detectedActivityProvider) {  
    // These null checks apply only when the JVM runs with assertions enabled.
    assert locationProvider != null;
    this.locationProvider = locationProvider;  
    assert detectedActivityProvider != null;
    this.detectedActivityProvider = detectedActivityProvider;
  }

  @Override
  public BeaconRequestProvider get() {      
    // Location comes first, matching the BeaconRequestProvider constructor.
    return new BeaconRequestProvider(locationProvider.get(), detectedActivityProvider.get());
  }

  public static Factory<BeaconRequestProvider> create(
      Provider<LocationProvider> locationProvider,
      Provider<DetectedActivityProvider> detectedActivityProvider) {
    return new BeaconRequestProvider_Factory(locationProvider, detectedActivityProvider);
  }
}
