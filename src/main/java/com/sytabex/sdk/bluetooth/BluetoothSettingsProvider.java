package com.sytabex.sdk.bluetooth;

import rx.Observable;

/**
 * Bluetooth on/off exposed as a Boolean stream, with stop to end watching.
 */
public interface BluetoothSettingsProvider {
    Observable<Boolean> observeBluetoothEnabled();
    void stop();
}
