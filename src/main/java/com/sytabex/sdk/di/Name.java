/*
 * Groups the string keys for device, capability and virtual beacon settings under one class. Each
 * constant's value is spelled exactly like its field name, so changing a value changes the key
 * that every user of the constant sees.
 */
package com.sytabex.sdk.di;

public final class Name {

    public static final String APP_ID = "APP_ID";
    public static final String PLATFORM = "PLATFORM";
    public static final String OS_VERSION = "OS_VERSION";
    public static final String SDK_INT = "SDK_INT";
    public static final String DEVICE_MODEL = "DEVICE_MODEL";
    public static final String BT_LE_CAPABLE = "BT_LE_CAPABLE";
    public static final String LOCATION_CAPABLE = "LOCATION_CAPABLE";
    public static final String BEACON_EXPIRY = "BEACON_EXPIRY";
    public static final String BLUETOOTH_ON = "BLUETOOTH_ON";
    public static final String VIRTUAL_BEACON = "VIRTUAL_BEACON";
    public static final String VIRTUAL_BEACON_EXPIRY = "VIRTUAL_BEACON_EXPIRY";
    public static final String VIRTUAL_BEACON_REFRESH = "VIRTUAL_BEACON_REFRESH";

}
