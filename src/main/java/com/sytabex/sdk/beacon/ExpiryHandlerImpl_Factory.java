/*
 * Builds a new ExpiryHandlerImpl on every get(). It passes the Context and Logger straight from
 * their providers and wraps each geofence-setter provider in DoubleCheckLazy. The wrapping delays
 * creating a setter until the handler first calls get() on that Lazy; later calls on the same Lazy
 * return the same instance. Each get() makes fresh Lazy wrappers, so separate handlers do not
 * share setters through them.
 */
package com.sytabex.sdk.beacon;

import android.content.Context;

import com.sytabex.sdk.geofence.GeofenceSetter;
import com.sytabex.sdk.log.Logger;

import dagger.internal.DoubleCheckLazy;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExpiryHandlerImpl_Factory implements Factory<ExpiryHandlerImpl> {
  private final Provider<Context> contextProvider;
  /**
   * Passed as the constructor's BEACON_EXPIRY argument. Swapping it with the next provider would
   * swap the two expiry paths.
   */
  private final Provider<GeofenceSetter> beacon_expiry_geofence_setterProvider;
  private final Provider<GeofenceSetter> vb_expiry_geofence_setterProvider;
  private final Provider<Logger> loggerProvider;

  public ExpiryHandlerImpl_Factory(
      Provider<Context> contextProvider,
      Provider<GeofenceSetter> beacon_expiry_geofence_setterProvider,
      Provider<GeofenceSetter> vb_expiry_geofence_setterProvider,
      Provider<Logger> loggerProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert beacon_expiry_geofence_setterProvider != null;
    this.beacon_expiry_geofence_setterProvider = beacon_expiry_geofence_setterProvider;
    assert vb_expiry_geofence_setterProvider != null;
    this.vb_expiry_geofence_setterProvider = vb_expiry_geofence_setterProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ExpiryHandlerImpl get() {
    // The argument order must match the constructor: context, beacon setter, virtual-beacon
    // setter, logger.
    return new ExpiryHandlerImpl(
        contextProvider.get(),
        DoubleCheckLazy.create(beacon_expiry_geofence_setterProvider),
        DoubleCheckLazy.create(vb_expiry_geofence_setterProvider),
        loggerProvider.get());
  }

  public static Factory<ExpiryHandlerImpl> create(
      Provider<Context> contextProvider,
      Provider<GeofenceSetter> beacon_expiry_geofence_setterProvider,
      Provider<GeofenceSetter> vb_expiry_geofence_setterProvider,
      Provider<Logger> loggerProvider) {
    return new ExpiryHandlerImpl_Factory(
        contextProvider,
        beacon_expiry_geofence_setterProvider,
        vb_expiry_geofence_setterProvider,
        loggerProvider);
  }
}
