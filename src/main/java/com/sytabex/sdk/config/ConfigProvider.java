/*
 * Contract between the SDK and its config source. observeConfigResponse returns either a stored
 * config or a request shared with other callers.
 */
package com.sytabex.sdk.config;

import com.sytabex.sdk.webapi.config.model.ConfigResponse;

import rx.Observable;

/**
 * Source of the SDK config. releasePending lets go of a request in flight, so the next call asks
 * again unless a config is stored.
 */
public interface ConfigProvider {

  Observable<ConfigResponse> observeConfigResponse();

  void releasePending();
}
