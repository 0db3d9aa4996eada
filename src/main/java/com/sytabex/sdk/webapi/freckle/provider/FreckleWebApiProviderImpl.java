/*
 * Produces a FreckleWebApi client only when ad tracking is not limited and the config reports the
 * service as on. The chain reads ad info and runs FreckleStopRunnable for each limited result. It
 * then waits for a usable config, keeps the first one, and builds a Retrofit RestAdapter against
 * its API base URL with the shared OkClient, the request interceptor and the log level the logger
 * chooses.
 */
package com.sytabex.sdk.webapi.freckle.provider;

import android.support.annotation.NonNull;

import com.sytabex.sdk.FreckleStopRunnable;
import com.sytabex.sdk.advertising.AdInfoProvider;
import com.sytabex.sdk.config.ConfigProvider;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.config.model.ConfigResponse;
import com.sytabex.sdk.webapi.freckle.api.FreckleWebApi;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

import rx.Observable;
import rx.functions.Func1;

public final class FreckleWebApiProviderImpl implements FreckleWebApiProvider {


    /**
     * Tag passed to every logger call in this class.
     */
    private final String TAG = "FreckleWebApiProvider";

    private ConfigProvider config_provider;
    private RequestInterceptor interceptor;
    private OkClient ok_client;
    private AdInfoProvider adInfoProvider;
    private FreckleStopRunnable freckleStopRunnable;
    private Logger logger;

    public FreckleWebApiProviderImpl(ConfigProvider config_provider, OkClient ok_client, RequestInterceptor interceptor,
                                     AdInfoProvider adInfoProvider, FreckleStopRunnable freckleStopRunnable, Logger logger) {
        this.config_provider = config_provider;
        this.ok_client = ok_client;
        this.interceptor = interceptor;
        this.adInfoProvider = adInfoProvider;
        this.freckleStopRunnable = freckleStopRunnable;
        this.logger = logger;
    }

    @Override
    public Observable<FreckleWebApi> observeFreckleWebApi() {
        logger.d(TAG, "observeFreckleWebApi");

        // concatMap subscribes to one inner observable at a time, so the config stream for the
        // first unlimited ad info must finish, or be cut off by take(1), before a later ad info is
        // handled.
        return adInfoProvider.observeAdInfo()
                .concatMap(new Func1<AdvertisingIdClient.Info, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(AdvertisingIdClient.Info adInfo) {
                        return Observable.just(adInfo.isLimitAdTrackingEnabled());
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean adLimited) {
                        // The stop runnable runs here as a side effect of the filter, once for
                        // every limited emission, and that value is then dropped so nothing
                        // downstream sees it.
                        if (adLimited) {
                            freckleStopRunnable.run();
                        }
                        return !adLimited;
                    }
                })
                .concatMap(new Func1<Boolean, Observable<ConfigResponse>>() {
                    @Override
                    public Observable<ConfigResponse> call(Boolean aBoolean) {
                        return config_provider.observeConfigResponse();
                    }
                })
                .filter(new Func1<ConfigResponse, Boolean>() {
                    @Override
                    public Boolean call(ConfigResponse configResponse) {
                        // Null responses and responses with the service off are skipped, and the
                        // chain keeps waiting for a later config emission.
                        return (configResponse != null) && configResponse.isServiceStatusOn();
                    }
                })
                .take(1)
                .concatMap(new Func1<ConfigResponse, Observable<String>>() {
                    @Override
                    public Observable<String> call(@NonNull ConfigResponse response) {
                        // Because of take(1) above, this runs for exactly one response, after
                        // which the chain completes and stops listening to ad info and config
                        // updates.
                        logger.d(TAG, "observeFreckleWebApi", "ConfigResponse", response.toString());
                        return Observable.just(response.getApiBaseUrl());
                    }
                })

                        .concatMap(new Func1<String, Observable<FreckleWebApi>>() {
                            @Override
                            public Observable<FreckleWebApi> call(String endpoint) {

                                // A null endpoint is logged as the text null.
                                logger.d(TAG, "observeFreckleWebApi", "endpoint", endpoint == null ? "null" : endpoint);

                                // Every adapter built here shares the same OkClient and
                                // interceptor instances, and take(1) means one adapter and API
                                // proxy are built per subscription.
                                return Observable.just(new RestAdapter.Builder()
                                        .setLogLevel(logger.getRestLogLevel())
                                        .setClient(ok_client)
                                        .setEndpoint(endpoint)
                                        .setRequestInterceptor(interceptor)
                                        .build()
                                        .create(FreckleWebApi.class));
                            }
                        });
    }
}
