/*
 * Injects the connectivity state provider field of ConnectivityChangeBrRec after first delegating
 * to the BroadcastReceiver members injector. The receiver's field must stay visible within this
 * package for the direct assignment to compile.
 */
package com.sytabex.sdk.system;

import android.content.BroadcastReceiver;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConnectivityChangeBrRec_MembersInjector implements MembersInjector<ConnectivityChangeBrRec> {
  private final MembersInjector<BroadcastReceiver> supertypeInjector;
  private final Provider<ConnectivityStateProvider> connectivity_state_providerProvider;

  public ConnectivityChangeBrRec_MembersInjector(
      MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<ConnectivityStateProvider> connectivity_state_providerProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert connectivity_state_providerProvider != null;
    this.connectivity_state_providerProvider = connectivity_state_providerProvider;
  }

  @Override
  public void injectMembers(ConnectivityChangeBrRec instance) {  
    // Rejects a null target up front with a NullPointerException instead of failing partway
    // through injection.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // A new get() is made on each call, so whether receivers share one ConnectivityStateProvider
    // depends on the supplied provider.
    instance.connectivity_state_provider = connectivity_state_providerProvider.get();
  }

  public static MembersInjector<ConnectivityChangeBrRec> create(
      MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<ConnectivityStateProvider> connectivity_state_providerProvider) {  
    return new ConnectivityChangeBrRec_MembersInjector(supertypeInjector, connectivity_state_providerProvider);
  }
}
