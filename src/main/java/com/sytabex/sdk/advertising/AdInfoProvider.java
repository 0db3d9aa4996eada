package com.sytabex.sdk.advertising;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import rx.Observable;

/**
 * Source of the advertising ID info; lookup failures come through onError instead of being thrown.
 */
public interface AdInfoProvider {

    /**
     * Provides an RxJava {@link Observable}
     * that emits AdvertisingIdClient info or an error
     * if information can not be retrieved.
     *
     * @return an emission of AdvertisingIdClient info.
     *         any exceptions will be delivered via {@link rx.Subscriber#onError(Throwable)}
     */
    Observable<AdvertisingIdClient.Info> observeAdInfo();
}
