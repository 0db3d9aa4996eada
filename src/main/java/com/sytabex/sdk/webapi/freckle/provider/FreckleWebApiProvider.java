/*
 * Exposes the Freckle web API client asynchronously, as an Observable.
 */
package com.sytabex.sdk.webapi.freckle.provider;

import com.sytabex.sdk.webapi.freckle.api.FreckleWebApi;

import rx.Observable;

public interface FreckleWebApiProvider {

    Observable<FreckleWebApi> observeFreckleWebApi();
}
