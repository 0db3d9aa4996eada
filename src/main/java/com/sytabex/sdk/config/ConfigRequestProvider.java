/*
 * Interface for producing the POST /config request body as an Observable that callers subscribe
 * to.
 */
package com.sytabex.sdk.config;

import com.sytabex.sdk.webapi.config.model.ConfigRequest;

import rx.Observable;

/**
 * Builds the body of the POST /config call.
 */
public interface ConfigRequestProvider {

  Observable<ConfigRequest> observeConfigRequest();
}
