/*
 * Builds one Retrofit client for the configuration service per instance and returns it from
 * getAdapter. The endpoint, HTTP client, request interceptor and log level all come from injected
 * collaborators.
 */
package com.sytabex.sdk.webapi.config;

import com.sytabex.sdk.config.ConfigUrlProvider;
import com.sytabex.sdk.log.Logger;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

@Singleton
public class ConfigAdapterProvider {
    final private ConfigWebApi adapter;

    @Inject
    public ConfigAdapterProvider(ConfigUrlProvider config_url_provider, OkClient okClient, RequestInterceptor interceptor, Logger logger) {

        // getUrl is called only here, so the endpoint is whatever it returned when this object was
        // built.
        adapter = new RestAdapter.Builder()
                .setLogLevel(logger.getRestLogLevel())
                .setClient(okClient)
                .setEndpoint(config_url_provider.getUrl())
                .setRequestInterceptor(interceptor)
                .build()
                .create(ConfigWebApi.class);
    }

    public ConfigWebApi getAdapter() {
        return adapter;
    }
}
