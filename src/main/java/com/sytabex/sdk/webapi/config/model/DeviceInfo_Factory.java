/*
 * Builds DeviceInfo objects from four providers that correspond, in order, to the named
 * bluetooth-LE, bluetooth-on, model and OS version bindings. Each get call reads every provider
 * again and constructs a new DeviceInfo, so the values reflect the providers at that moment.
 */
package com.sytabex.sdk.webapi.config.model;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceInfo_Factory implements Factory<DeviceInfo> {
  private final Provider<Boolean> bt_le_capableProvider;
  private final Provider<Boolean> bt_onProvider;
  private final Provider<String> device_modelProvider;
  private final Provider<String> os_versionProvider;

  public DeviceInfo_Factory(
      Provider<Boolean> bt_le_capableProvider,
      Provider<Boolean> bt_onProvider,
      Provider<String> device_modelProvider,
      Provider<String> os_versionProvider) {  
    // Checked only when assertions are enabled; otherwise a null provider surfaces as a
    // NullPointerException inside get.
    assert bt_le_capableProvider != null;
    this.bt_le_capableProvider = bt_le_capableProvider;  
    assert bt_onProvider != null;
    this.bt_onProvider = bt_onProvider;  
    assert device_modelProvider != null;
    this.device_modelProvider = device_modelProvider;  
    assert os_versionProvider != null;
    this.os_versionProvider = os_versionProvider;
  }

  @Override
  public DeviceInfo get() {      
    // Argument order must match the DeviceInfo constructor: LE capability, bluetooth on, model, OS
    // version. Swapping the two Booleans or the two Strings would still compile.
    return new DeviceInfo(bt_le_capableProvider.get(), bt_onProvider.get(), device_modelProvider.get(), os_versionProvider.get());
  }

  public static Factory<DeviceInfo> create(
      Provider<Boolean> bt_le_capableProvider,
      Provider<Boolean> bt_onProvider,
      Provider<String> device_modelProvider,
      Provider<String> os_versionProvider) {
    return new DeviceInfo_Factory(bt_le_capableProvider, bt_onProvider, device_modelProvider, os_versionProvider);
  }
}
