/*
 * Contract for observing network connectivity as a Boolean stream and for being told when the
 * connection state may have changed.
 */
package com.sytabex.sdk.system;

import rx.Observable;

@SuppressWarnings("unused")
public interface ConnectivityStateProvider
{
    Observable<Boolean> connected();
    void onStateChange();
}
