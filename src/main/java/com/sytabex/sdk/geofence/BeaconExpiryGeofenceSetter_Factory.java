/*
 * Dagger factory for BeaconExpiryGeofenceSetter. Each get() builds a new setter from fresh context
 * and logger values, then runs members injection on it.
 */
package com.sytabex.sdk.geofence;

import android.content.Context;

import com.sytabex.sdk.log.Logger;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class BeaconExpiryGeofenceSetter_Factory implements Factory<BeaconExpiryGeofenceSetter> {
  private final MembersInjector<BeaconExpiryGeofenceSetter> membersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<Logger> loggerProvider;

  public BeaconExpiryGeofenceSetter_Factory(MembersInjector<BeaconExpiryGeofenceSetter> membersInjector, Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public BeaconExpiryGeofenceSetter get() {  
    // A new setter is created on every call, and its constructor builds and connects its own
    // GoogleApiClient. Two get() calls therefore give two separate clients and queues.
    BeaconExpiryGeofenceSetter instance = new BeaconExpiryGeofenceSetter(contextProvider.get(), loggerProvider.get());
    // Members injection runs only after the constructor has finished, so the constructor cannot
    // use injected fields.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<BeaconExpiryGeofenceSetter> create(MembersInjector<BeaconExpiryGeofenceSetter> membersInjector, Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
    return new BeaconExpiryGeofenceSetter_Factory(membersInjector, contextProvider, loggerProvider);
  }
}
