/*
 * Declares the Retrofit call that POSTs a ConfigRequest to /config and emits the parsed
 * ConfigResponse as an Observable.
 */
package com.sytabex.sdk.webapi.config;

import com.sytabex.sdk.webapi.config.model.ConfigRequest;
import com.sytabex.sdk.webapi.config.model.ConfigResponse;

import retrofit.http.Body;
import retrofit.http.POST;

import rx.Observable;

public interface ConfigWebApi {

    @POST("/config")
    Observable<ConfigResponse> getConfig(@Body ConfigRequest request);

}
