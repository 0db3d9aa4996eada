// Stands in for the outside library com.axhive (logging), which is not served.
package com.axhive.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A logger. Every call ends in {@link #write}, tagged with the class's simple name or the given tag.
 */
public abstract class Log {

    protected abstract void write(int priority, String tag, String message, Throwable error);

    /** Closes whatever the logger holds open; the next line opens it again. */
    public void close() {
    }

    public void i(Class clazz, String message) {
        write(android.util.Log.INFO, clazz.getSimpleName(), message, null);
    }

    public void i(String tag, String message) {
        write(android.util.Log.INFO, tag, message, null);
    }

    public void i(String tag, String message, Throwable error) {
        write(android.util.Log.INFO, tag, message, error);
    }

    public void w(Class clazz, String message) {
        write(android.util.Log.WARN, clazz.getSimpleName(), message, null);
    }

    public void w(Class clazz, String message, Throwable error) {
        write(android.util.Log.WARN, clazz.getSimpleName(), message, error);
    }

    public void w(String tag, String message) {
        write(android.util.Log.WARN, tag, message, null);
    }

    public void w(String tag, String message, Throwable error) {
        write(android.util.Log.WARN, tag, message, error);
    }

    public void e(Class clazz, String message) {
        write(android.util.Log.ERROR, clazz.getSimpleName(), message, null);
    }

    public void e(Class clazz, String message, Throwable error) {
        write(android.util.Log.ERROR, clazz.getSimpleName(), message, error);
    }

    public void e(String tag, String message) {
        write(android.util.Log.ERROR, tag, message, null);
    }

    public void e(String tag, String message, Throwable error) {
        write(android.util.Log.ERROR, tag, message, error);
    }

    /** One line as the saving loggers keep it: time, level, tag, message, then the stack trace. */
    protected static String format(int priority, String tag, String message, Throwable error) {
        StringBuilder line = new StringBuilder();
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
        line.append(' ').append("??VDIWEA".charAt(priority)).append('/').append(tag).append(": ").append(message).append('\n');
        if (error != null) {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            line.append(trace);
        }
        return line.toString();
    }
}
