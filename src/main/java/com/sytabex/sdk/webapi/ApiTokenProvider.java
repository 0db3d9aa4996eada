/*
 * Contract for storing the API token and reading it back as an Observable.
 */
package com.sytabex.sdk.webapi;

import rx.Observable;

@SuppressWarnings({"unused"})
public interface ApiTokenProvider
{
    void save(String api_token);

    Observable<String> apiToken();
}
