/*
 * OkHttp interceptor that passes each request through unchanged and inspects the response. When
 * the server answers 401 it runs the injected stop runnable, then still returns the response, so
 * the caller handles the failure as usual.
 */
package com.sytabex.sdk.webapi;

import com.sytabex.sdk.FreckleStopRunnable;
import com.sytabex.sdk.log.Logger;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@SuppressWarnings({"unused"})
public class WebApiResponseInterceptor implements Interceptor
{
    private final String    TAG         = "WebApiResponseInterceptor";
    FreckleStopRunnable stopRunnable;
    Logger      logger;


    @Inject
    public WebApiResponseInterceptor(
            FreckleStopRunnable stopRunnable
            , Logger logger
    )
    {
        this.stopRunnable   = stopRunnable;
        this.logger         = logger;
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        logger.d(TAG,"intercept");
        Request original = chain.request();
        Response response = chain.proceed(original);
        // A 401 is never a successful 2xx response, so the condition comes down to the status code
        // check. Other error codes pass through without running the stop runnable.
        if (!response.isSuccessful()  && response.code() == 401)
        {
            // Runs on the thread carrying out the call, before the response is handed back.
            stopRunnable.run();
        }
        return response;
    }
}
