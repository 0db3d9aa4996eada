/*
 * BroadcastReceiver that turns the system's Bluetooth state-change broadcasts into a Boolean
 * stream. observeBluetoothEnabled registers the receiver, seeds the relay with the adapter's
 * current state, and returns the relay with repeats removed. onReceive pushes true for STATE_ON
 * and false for STATE_OFF, and stop unregisters the receiver.
 */
package com.sytabex.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sytabex.sdk.log.Logger;
import com.jakewharton.rxrelay.BehaviorRelay;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import rx.Observable;

public final class BluetoothSettingsProviderImpl extends BroadcastReceiver implements BluetoothSettingsProvider {

    private final String TAG = "BluetoothSettingsProvider";

    private WeakReference<Context> context;
    private Logger logger;
    /**
     * BehaviorRelay replays its latest value to each new subscriber, so a late subscriber
     * immediately gets the current state.
     */
    private BehaviorRelay<Boolean> bluetooth_enabled_relay;

    @Inject
    public BluetoothSettingsProviderImpl(Context context, Logger logger) {
        this.context = new WeakReference<>(context);
        this.logger = logger;
        bluetooth_enabled_relay = BehaviorRelay.create();
        bluetooth_enabled_relay.buffer(1);
    }


    @Override
    public Observable<Boolean> observeBluetoothEnabled() {
        logger.d(TAG, "observeBluetoothEnabled");
        logger.d(TAG, "  --> registering bluetooth state change listener...");
        context.get().registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // The relay is seeded before the stream is returned, so the first subscriber sees the
        // current state without waiting for a broadcast.
        bluetooth_enabled_relay.call(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Drops repeated values: for example, a seed of true followed by a STATE_ON broadcast
        // emits true only once.
        return bluetooth_enabled_relay.distinctUntilChanged();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.d(TAG, "onReceive");
        final String action = intent.getAction();
        if (action == null || action.isEmpty()) {
            logger.d(TAG, "onReceive", "no action provided");
            return;
        }
        logger.d(TAG, "onReceive", action);
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra yields -1, which falls to default. Transitional states such as
            // turning on or off also fall to default, so only the final ON and OFF states emit.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                case BluetoothAdapter.STATE_ON: {
                    logger.d(TAG, "onReceive", action, "ON");
                    bluetooth_enabled_relay.call(true);
                    break;
                }
                case BluetoothAdapter.STATE_OFF: {
                    logger.d(TAG, "onReceive", action, "OFF");
                    bluetooth_enabled_relay.call(false);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void stop() {
        logger.d(TAG, "stop");
        if (context != null) {
            try {
                logger.d(TAG, "unregistering bluetooth state change listener...");
                // Android throws if this receiver was never registered, for example when stop runs
                // before observeBluetoothEnabled; the catch below logs that case and carries on.
                context.get().unregisterReceiver(this);
            } catch (Exception e) {
                logger.e(TAG, e, "stop", "exception caught");
            }
        }
    }
}
