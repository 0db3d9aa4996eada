/*
 * Logging contract with debug, warning and error calls, plus Retrofit's request log level.
 */
package com.sytabex.sdk.log;

import retrofit.RestAdapter;

public interface Logger {

    void d(String tag, String... msgs);
    void w(String tag, String... msgs);
    void e(String tag, Throwable throwable, String... msgs);
    RestAdapter.LogLevel getRestLogLevel();

}
