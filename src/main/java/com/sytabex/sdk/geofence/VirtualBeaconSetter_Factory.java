/*
 * Dagger factory for VirtualBeaconSetter. Each get() constructs a new setter with values from the
 * context and logger providers, then runs members injection on it.
 */
package com.sytabex.sdk.geofence;

import android.content.Context;

import com.sytabex.sdk.log.Logger;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class VirtualBeaconSetter_Factory implements Factory<VirtualBeaconSetter> {
  private final MembersInjector<VirtualBeaconSetter> membersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<Logger> loggerProvider;

  public VirtualBeaconSetter_Factory(MembersInjector<VirtualBeaconSetter> membersInjector, Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public VirtualBeaconSetter get() {  
    // A new setter, and so a new connecting GoogleApiClient, is created on every call.
    VirtualBeaconSetter instance = new VirtualBeaconSetter(contextProvider.get(), loggerProvider.get());
    // Members injection runs after the constructor, so the constructor cannot use injected fields.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<VirtualBeaconSetter> create(MembersInjector<VirtualBeaconSetter> membersInjector, Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
    return new VirtualBeaconSetter_Factory(membersInjector, contextProvider, loggerProvider);
  }
}
