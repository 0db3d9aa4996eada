/*
 * Creates an ExpiryHandler by passing a Context, a Logger and two GeofenceSetter sources to the
 * module's provideExpiryHandler. The two GeofenceSetter providers are wrapped in DoubleCheckLazy
 * rather than called, so the handler receives Lazy handles and neither GeofenceSetter is built
 * until the handler first calls get() on it. A null handler is rejected with a
 * NullPointerException.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import com.sytabex.sdk.beacon.ExpiryHandler;
import com.sytabex.sdk.geofence.GeofenceSetter;
import com.sytabex.sdk.log.Logger;

import dagger.internal.DoubleCheckLazy;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_ProvideExpiryHandlerFactory implements Factory<ExpiryHandler> {
  private final FreckleModule module;
  private final Provider<Context> contextProvider;
  /**
   * Both setter fields share the type Provider<GeofenceSetter>, so only their position in the
   * constructor tells them apart; swapping them still compiles but hands each setter to the wrong
   * parameter.
   */
  private final Provider<GeofenceSetter> beacon_expiry_setterProvider;
  private final Provider<GeofenceSetter> vb_expiry_setterProvider;
  private final Provider<Logger> loggerProvider;

  public FreckleModule_ProvideExpiryHandlerFactory(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<GeofenceSetter> beacon_expiry_setterProvider,
      Provider<GeofenceSetter> vb_expiry_setterProvider,
      Provider<Logger> loggerProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert beacon_expiry_setterProvider != null;
    this.beacon_expiry_setterProvider = beacon_expiry_setterProvider;
    assert vb_expiry_setterProvider != null;
    this.vb_expiry_setterProvider = vb_expiry_setterProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ExpiryHandler get() {
    // Each get() wraps the providers in fresh Lazy instances, and each of those calls its provider
    // at most once, so separate ExpiryHandler instances do not share a setter through these
    // wrappers.
    ExpiryHandler provided = module.provideExpiryHandler(contextProvider.get(), DoubleCheckLazy.create(beacon_expiry_setterProvider), DoubleCheckLazy.create(vb_expiry_setterProvider), loggerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ExpiryHandler> create(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<GeofenceSetter> beacon_expiry_setterProvider,
      Provider<GeofenceSetter> vb_expiry_setterProvider,
      Provider<Logger> loggerProvider) {
    return new FreckleModule_ProvideExpiryHandlerFactory(module, contextProvider, beacon_expiry_setterProvider, vb_expiry_setterProvider, loggerProvider);
  }
}
