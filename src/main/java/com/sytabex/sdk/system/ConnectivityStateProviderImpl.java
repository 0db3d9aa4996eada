/*
 * Tracks network connectivity in a BehaviorSubject. The constructor seeds it with the current
 * state, onStateChange pushes a fresh reading, and connected() exposes the stream read-only.
 * Because a BehaviorSubject replays its latest value, a new subscriber receives the most recent
 * reading at once.
 */
package com.sytabex.sdk.system;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import rx.Observable;
import rx.subjects.BehaviorSubject;

@SuppressWarnings("unused")
public class ConnectivityStateProviderImpl implements ConnectivityStateProvider
{
    ConnectivityManager         connectivity_manager;
    BehaviorSubject<Boolean>    connectivity_subject;


    public ConnectivityStateProviderImpl(ConnectivityManager connectiviy_manager)
    {
        this.connectivity_manager = connectiviy_manager;
        this.connectivity_subject = BehaviorSubject.create();
        this.connectivity_subject.buffer(1);
        // Seeding here means subscribers never have to wait for the first state change to learn
        // the current status.
        this.connectivity_subject.onNext(isConnected());
    }


    @Override
    public Observable<Boolean> connected()
    {
        return connectivity_subject.asObservable();
    }


    boolean isConnected()
    {
        boolean result = false;
        // A null active network, as when no network is up, leaves the result false.
        NetworkInfo network_info = this.connectivity_manager.getActiveNetworkInfo();
        if(network_info != null)
        {
            // A connection that is still being set up counts as connected.
            result = network_info.isConnectedOrConnecting();
        }

        return result;
    }
    @Override
    public void onStateChange()
    {
            // Each call emits even when the value is unchanged, for example true followed by true.
            connectivity_subject.onNext(isConnected());
    }
}
