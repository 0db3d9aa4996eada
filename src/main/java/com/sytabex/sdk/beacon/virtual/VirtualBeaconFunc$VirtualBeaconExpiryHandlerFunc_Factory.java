/*
 * Dagger factory that builds a new VirtualBeaconExpiryHandlerFunc on every get, passing the
 * ExpiryHandler it pulls from the stored provider at that moment.
 */
package com.sytabex.sdk.beacon.virtual;

import com.sytabex.sdk.beacon.ExpiryHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VirtualBeaconFunc$VirtualBeaconExpiryHandlerFunc_Factory implements Factory<VirtualBeaconFunc.VirtualBeaconExpiryHandlerFunc> {
  private final Provider<ExpiryHandler> expiry_handlerProvider;

  public VirtualBeaconFunc$VirtualBeaconExpiryHandlerFunc_Factory(Provider<ExpiryHandler> expiry_handlerProvider) {  
    // The assert only runs when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails on the first get.
    assert expiry_handlerProvider != null;
    this.expiry_handlerProvider = expiry_handlerProvider;
  }

  @Override public VirtualBeaconFunc.VirtualBeaconExpiryHandlerFunc get() {  
    return new VirtualBeaconFunc.VirtualBeaconExpiryHandlerFunc(expiry_handlerProvider.get());
  }

  public static Factory<VirtualBeaconFunc.VirtualBeaconExpiryHandlerFunc> create(Provider<ExpiryHandler> expiry_handlerProvider) {  
    return new VirtualBeaconFunc$VirtualBeaconExpiryHandlerFunc_Factory(expiry_handlerProvider);
  }
}
