/*
 * Logger that writes to Android's Log under one fixed tag and puts the caller's tag and messages
 * into the message body through getLogMessage. Each log method catches and prints its own
 * Exception, so a failure while logging does not reach the caller. Retrofit is set to log full
 * request and response detail.
 */
package com.sytabex.sdk.log;

import android.util.Log;

import javax.inject.Singleton;

import retrofit.RestAdapter;

@Singleton
public final class ActualLoggerImpl implements Logger {

    @Override
    public void d(String tag, String... msgs) {
        try {
            Log.d("FRECKLE", getLogMessage(tag, msgs));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void w(String tag, String... msgs) {
        try {
            Log.w("FRECKLE", getLogMessage(tag, msgs));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void e(String tag, Throwable throwable, String... msgs) {
        try {
            // A null throwable makes this line throw NullPointerException, which the catch below
            // prints instead of logging the message.
            Log.e("FRECKLE", getLogMessage(tag, throwable, msgs) + "\n" + throwable.getMessage());
            throwable.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RestAdapter.LogLevel getRestLogLevel() {
        return RestAdapter.LogLevel.FULL;
    }

    private String getLogMessage(String tag, String... msgs)
    {
        return getLogMessage(tag, null, msgs);
    }

    /**
     * Example: tag "Notifier", msgs {"a","b"} and a throwable with message "x" give "(Notifier)[a
     * | b{{x}}]", with the braces inside the brackets. A null or empty msgs gives "[null log
     * message]", and a null tag drops the parenthesized part.
     */
    private String getLogMessage(String tag, Throwable throwable, String... msgs)
    {
        StringBuilder stringBuilder = new StringBuilder(msgs == null ? 1 : msgs.length + 1);
        if (tag != null) {
            stringBuilder.append("(").append(tag).append(")");
        }
        stringBuilder.append("[");
        if (msgs != null && msgs.length != 0) {
            // Append each message
            if (msgs.length == 1) {
                stringBuilder.append(msgs[0]);
            }
            else {
                for (int i = 0, length=msgs.length; i < length; i++) {
                    if (i > 0) {
                        stringBuilder.append(" | ");
                    }
                    stringBuilder.append(msgs[i]);
                }
            }
        } else {
            stringBuilder.append("null log message");
        }
        if (throwable != null) {
            stringBuilder.append("{{").append(throwable.getMessage()).append("}}");
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
