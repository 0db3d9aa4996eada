/*
 * Dagger factory for VirtualBeaconExpiryGeofenceSetter. Each get() builds a new setter from the
 * current context and logger providers, then applies members injection.
 */
package com.sytabex.sdk.geofence;

import android.content.Context;

import com.sytabex.sdk.log.Logger;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class VirtualBeaconExpiryGeofenceSetter_Factory implements Factory<VirtualBeaconExpiryGeofenceSetter> {
  private final MembersInjector<VirtualBeaconExpiryGeofenceSetter> membersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<Logger> loggerProvider;

  public VirtualBeaconExpiryGeofenceSetter_Factory(MembersInjector<VirtualBeaconExpiryGeofenceSetter> membersInjector, Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public VirtualBeaconExpiryGeofenceSetter get() {  
    // Every call builds a fresh setter, and its superclass constructor creates and connects its
    // own GoogleApiClient, so instances share no queue or client.
    VirtualBeaconExpiryGeofenceSetter instance = new VirtualBeaconExpiryGeofenceSetter(contextProvider.get(), loggerProvider.get());
    // Injection runs only after construction, so injected fields are unavailable inside the
    // constructor.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<VirtualBeaconExpiryGeofenceSetter> create(MembersInjector<VirtualBeaconExpiryGeofenceSetter> membersInjector, Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
    return new VirtualBeaconExpiryGeofenceSetter_Factory(membersInjector, contextProvider, loggerProvider);
  }
}
