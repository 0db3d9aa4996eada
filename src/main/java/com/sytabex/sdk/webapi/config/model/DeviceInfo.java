/*
 * Bundles device capabilities and identity for the configuration request. It is filled by
 * injection from four named bindings and printed by toString. All fields are final and
 * package-private.
 */
package com.sytabex.sdk.webapi.config.model;

import javax.inject.Inject;
import javax.inject.Named;

public final class DeviceInfo {

    final boolean bluetooth_LE_available;
    final boolean bluetooth_enabled;
    final String model;
    final String os_version;

    @Inject
    public DeviceInfo(@Named("BT_LE_CAPABLE") Boolean bt_le_capable,
                      @Named("BLUETOOTH_ON") Boolean bt_on,
                      @Named("DEVICE_MODEL") String device_model,
                      @Named("OS_VERSION") String os_version
    ) {
        // The two Boolean arguments are unboxed into primitive fields, so a null from either
        // binding throws NullPointerException here.
        this.bluetooth_LE_available = bt_le_capable;
        this.bluetooth_enabled = bt_on;
        this.model = device_model;
        this.os_version = os_version;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "bluetooth_LE_available=" + bluetooth_LE_available +
                ", bluetooth_enabled=" + bluetooth_enabled +
                ", model='" + model + '\'' +
                ", os_version='" + os_version + '\'' +
                '}';
    }
}
