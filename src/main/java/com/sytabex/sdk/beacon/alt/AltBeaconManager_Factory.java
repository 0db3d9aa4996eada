/*
 * Builds an AltBeaconManager from six providers, one per constructor argument. Each get() creates
 * a new instance and takes a fresh value from every provider except the library BeaconManager,
 * which is wrapped in a DoubleCheckLazy so its provider is not called until the instance first
 * asks for it.
 */
package com.sytabex.sdk.beacon.alt;

import android.content.Context;

import com.sytabex.sdk.bluetooth.BluetoothSettingsProvider;
import com.sytabex.sdk.log.Logger;

import dagger.internal.DoubleCheckLazy;
import dagger.internal.Factory;

import javax.inject.Provider;

import org.altbeacon.beacon.BeaconManager;

public final class AltBeaconManager_Factory implements Factory<AltBeaconManager> {
  /**
   * Providers are only stored here; none is invoked until get().
   */
  private final Provider<Context> contextProvider;
  private final Provider<BluetoothSettingsProvider>
      bluetooth_settings_providerProvider;
  private final Provider<BeaconEventManager> beacon_event_managerProvider;
  private final Provider<BeaconManager> beacon_managerProvider;
  private final Provider<BeaconProvider> beacon_providerProvider;
  private final Provider<Logger> loggerProvider;

  public AltBeaconManager_Factory(
      Provider<Context> contextProvider,
      Provider<BluetoothSettingsProvider> bluetooth_settings_providerProvider,
      Provider<BeaconEventManager> beacon_event_managerProvider,
      Provider<BeaconManager> beacon_managerProvider,
      Provider<BeaconProvider> beacon_providerProvider,
      Provider<Logger> loggerProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null provider shows up
    // only as an exception inside get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert bluetooth_settings_providerProvider != null;
    this.bluetooth_settings_providerProvider = bluetooth_settings_providerProvider;
    assert beacon_event_managerProvider != null;
    this.beacon_event_managerProvider = beacon_event_managerProvider;
    assert beacon_managerProvider != null;
    this.beacon_managerProvider = beacon_managerProvider;
    assert beacon_providerProvider != null;
    this.beacon_providerProvider = beacon_providerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public AltBeaconManager get() {
    // Argument order matches the AltBeaconManager constructor: context, Bluetooth settings, event
    // manager, lazy library manager, UUID provider, logger.
    return new AltBeaconManager(
        contextProvider.get(),
        bluetooth_settings_providerProvider.get(),
        beacon_event_managerProvider.get(),
        DoubleCheckLazy.create(beacon_managerProvider),
        beacon_providerProvider.get(),
        loggerProvider.get());
  }

  /**
   * Static shortcut that wraps the six providers in a new factory typed as the Factory interface.
   */
  public static Factory<AltBeaconManager> create(
      Provider<Context> contextProvider,
      Provider<BluetoothSettingsProvider> bluetooth_settings_providerProvider,
      Provider<BeaconEventManager> beacon_event_managerProvider,
      Provider<BeaconManager> beacon_managerProvider,
      Provider<BeaconProvider> beacon_providerProvider,
      Provider<Logger> loggerProvider) {
    return new AltBeaconManager_Factory(
        contextProvider,
        bluetooth_settings_providerProvider,
        beacon_event_managerProvider,
        beacon_managerProvider,
        beacon_providerProvider,
        loggerProvider);
  }
}
