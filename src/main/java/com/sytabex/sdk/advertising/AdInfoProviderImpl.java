/*
 * Wraps the blocking advertising-ID lookup from Google Play services in a cold Observable. Each
 * subscription runs the lookup on the io scheduler, then either emits one Info and completes, or
 * passes any exception to onError.
 */
package com.sytabex.sdk.advertising;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Implementation of {@link AdInfoProvider}.
 */
public final class AdInfoProviderImpl implements AdInfoProvider {
    /**
     * Held weakly so the provider does not keep the Context alive; once it is collected, get()
     * yields null and that null goes to the lookup.
     */
    private WeakReference<Context> context;

    @Inject public AdInfoProviderImpl(Context context) {
        this.context = new WeakReference<>(context);
    }

    @Override public synchronized Observable<AdvertisingIdClient.Info> observeAdInfo() {
        return Observable.create(new Observable.OnSubscribe<AdvertisingIdClient.Info>() {
            @Override
            public void call(Subscriber<? super AdvertisingIdClient.Info> subscriber) {
                try {
                    // Runs at subscribe time on the io thread, because this lookup blocks.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context.get());
                    subscriber.onNext(info);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io());
    }
}
