// Stand-in for Google Play services' PendingResult: the stand-in services finish at once, so the
// callback gets the result as soon as it is set.
package com.google.android.gms.common.api;

public final class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * The callback runs at once on the calling thread here, unlike Play services, which delivers
     * it on the main thread when the result is ready.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
