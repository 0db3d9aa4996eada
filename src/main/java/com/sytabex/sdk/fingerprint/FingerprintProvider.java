/*
 * Supplies device details as an RxJava Observable of Fingerprint values.
 */
package com.sytabex.sdk.fingerprint;

import rx.Observable;

public interface FingerprintProvider {

    public Observable<Fingerprint> observeFingerprint();

}
