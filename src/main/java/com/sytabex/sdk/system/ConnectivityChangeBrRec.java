/*
 * Ignores every broadcast but connectivity changes, and fills its provider field from the
 * broadcast's Context on first use.
 */
package com.sytabex.sdk.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sytabex.sdk.di.Injector;

import javax.inject.Inject;

/**
 * Passes each connectivity change on to the shared ConnectivityStateProvider, which a config
 * request waits on while the device is offline.
 */
public final class ConnectivityChangeBrRec extends BroadcastReceiver
{
    @Inject ConnectivityStateProvider connectivity_state_provider;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
        {
            // Injection happens on the first matching broadcast, from that broadcast's Context,
            // and later broadcasts to the same instance reuse the field; other actions never
            // trigger it.
            if (connectivity_state_provider == null)
            {
                Injector.get(context).inject(this);
            }
            connectivity_state_provider.onStateChange();
        }
    }
}
