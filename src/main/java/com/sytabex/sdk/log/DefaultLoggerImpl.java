/*
 * No-op Logger: every log call is discarded and Retrofit request logging is off, so it can be used
 * wherever a Logger is required.
 */
package com.sytabex.sdk.log;

import javax.inject.Singleton;

import retrofit.RestAdapter;

@Singleton
public final class DefaultLoggerImpl implements Logger {

    @Override
    public void d(String tag, String... msgs) {}

    @Override
    public void w(String tag, String... msgs) {}

    @Override
    public void e(String tag, Throwable throwable, String... msgs) {}

    @Override
    public RestAdapter.LogLevel getRestLogLevel() {
        return RestAdapter.LogLevel.NONE;
    }
}
