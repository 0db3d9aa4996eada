/*
 * Adds the SDK's identifying headers to every outgoing Retrofit request. The constructor
 * subscribes on the io scheduler to the advertising info and API token streams and stores their
 * values in fields as they arrive. intercept then reads those fields at request time. Requests
 * made before a stream delivers go out with whatever the fields hold at that moment, so the
 * advertising id header is left off until an id has been received.
 */
package com.sytabex.sdk.webapi;

import android.support.annotation.NonNull;
import android.text.format.DateFormat;

import com.sytabex.sdk.advertising.AdInfoProvider;
import com.sytabex.sdk.log.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import retrofit.RequestInterceptor;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@Singleton
@SuppressWarnings({"unused"})
public class WebApiRequestInterceptor implements RequestInterceptor
{
    private final String   TAG             = "WebApiRequestInterceptor";
    // Pattern passed to Android's DateFormat.format for the freckle-user-time header, applied to
    // the device's current time.
    final String date_format = "yyyy-MM-dd HH:mm:ss UTCz";
    // Written by the advertising info subscription on an io thread and read by intercept. Stays
    // null until a non-null info arrives.
    private String idfa;
    private final String   app_id;
    private final String platform;
    // Set at most once, by the first non-empty token from the token provider.
    private String api_token;


    @Inject
    public WebApiRequestInterceptor(
            final AdInfoProvider ad_info_provider
            , final @Named("APP_ID") String app_id
            , final @Named("PLATFORM") String platform
            , ApiTokenProvider api_token_provider
            , final Logger logger

    )
    {
        this.app_id             = app_id;
        this.platform           = platform;

        // Null info values are dropped and each remaining one is mapped to its advertising id.
        // Every later emission overwrites idfa, so the newest id wins.
        ad_info_provider.observeAdInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .filter(new Func1<AdvertisingIdClient.Info, Boolean>()
                {
                    @Override public Boolean call(AdvertisingIdClient.Info info)
                    {
                        return info != null;
                    }
                })
                .concatMap(new Func1<AdvertisingIdClient.Info, Observable<String>>()
                {
                    @Override public Observable<String> call(AdvertisingIdClient.Info info)
                    {
                        return Observable.just(info.getId());
                    }
                })
                .subscribe(new Action1<String>()
                {
                    @Override public void call(String idfa_string)
                    {
                        logger.d(TAG,"ad_info_provider.observeAdInfo()","onNext",idfa_string);
                        idfa = idfa_string;
                    }
                }, new Action1<Throwable>()
                {
                    @Override public void call(Throwable throwable)
                    {
                        // Errors are only logged: idfa keeps its last value and no retry is made
                        // here.
                        logger.e(TAG,throwable,"ad_info_provider.observeAdInfo()","onError");
                    }
                }, new Action0()
                {
                    @Override public void call()
                    {
                        logger.d(TAG,"ad_info_provider.observeAdInfo()","onCompleted");
                    }
                });

        api_token_provider.apiToken()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .filter(new Func1<String, Boolean>()
                {
                    @Override public Boolean call(String api_token)
                    {
                        return api_token != null;
                    }
                })
                .take(1)
                .subscribe(new Action1<String>()
                {
                    @Override public void call(String api_token)
                    {
                        // An empty token passes the null filter but is ignored here. Because
                        // take(1) has already used up the stream, api_token is then never set from
                        // it.
                        if(api_token != null && !api_token.isEmpty())
                        {
                            WebApiRequestInterceptor.this.api_token = api_token;
                        }
                    }
                }, new Action1<Throwable>()
                {
                    @Override public void call(Throwable throwable)
                    {
                        logger.e(TAG,throwable,"api_token_provider onError");
                    }
                }, new Action0()
                {
                    @Override public void call()
                    {
                        logger.d(TAG,"api_token_provider onComplete");
                    }
                });
    }


    @Override
    public void intercept(RequestFacade request)
    {
        // Header values are read for every request, so a token or id that arrives later applies to
        // the requests that follow.
        request.addHeader("Authorization", "Basic " + api_token );
        if (idfa != null)
        {
            request.addHeader("freckle-idfa", idfa );
        }

        request.addHeader("freckle-app-id", app_id );
        request.addHeader("freckle-platform", platform );
        request.addHeader("freckle-sdk-version", "2.5" );
        // Timestamp and language are worked out for each request, for example the language code
        // "en" for an English default locale.
        request.addHeader("freckle-user-time", getCurrentFormattedTime() );
        request.addHeader("freckle-user-lang", Locale.getDefault().getLanguage());
    }


    @NonNull
    private String getCurrentFormattedTime()
    {
        return DateFormat.format(date_format, new Date()).toString();
    }
}
