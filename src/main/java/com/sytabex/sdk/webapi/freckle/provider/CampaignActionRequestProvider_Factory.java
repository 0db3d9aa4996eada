/*
 * Creates CampaignActionRequestProvider instances for Dagger. get asks each Provider for a
 * LocationProvider and a DetectedActivityProvider, constructs the provider with them, and then
 * applies the members injector, so every get returns a new, fully injected instance. create is a
 * static shortcut to the constructor.
 */
package com.sytabex.sdk.webapi.freckle.provider;

import com.sytabex.sdk.detectedactivity.DetectedActivityProvider;
import com.sytabex.sdk.location.LocationProvider;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class CampaignActionRequestProvider_Factory implements Factory<CampaignActionRequestProvider> {
  private final MembersInjector<CampaignActionRequestProvider> membersInjector;
  private final Provider<LocationProvider> locationProvider;
  private final Provider<DetectedActivityProvider> detectedActivityProvider;

  public CampaignActionRequestProvider_Factory(MembersInjector<CampaignActionRequestProvider> membersInjector, Provider<LocationProvider> locationProvider, Provider<DetectedActivityProvider> detectedActivityProvider) {  
    // These checks run only when Java assertions are enabled; without assertions, a null
    // dependency is stored unchecked.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert locationProvider != null;
    this.locationProvider = locationProvider;
    assert detectedActivityProvider != null;
    this.detectedActivityProvider = detectedActivityProvider;
  }

  @Override
  public CampaignActionRequestProvider get() {  
    CampaignActionRequestProvider instance = new CampaignActionRequestProvider(locationProvider.get(), detectedActivityProvider.get());
    // Injection happens after the constructor returns, so injected members are not available
    // inside the constructor.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<CampaignActionRequestProvider> create(MembersInjector<CampaignActionRequestProvider> membersInjector, Provider<LocationProvider> locationProvider, Provider<DetectedActivityProvider> detectedActivityProvider) {  
    return new CampaignActionRequestProvider_Factory(membersInjector, locationProvider, detectedActivityProvider);
  }
}
