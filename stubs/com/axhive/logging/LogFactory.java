// Stands in for the outside library com.axhive (logging), which is not served.
package com.axhive.logging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * The app's loggers by name. {@link #get()} hands every line to Android's log and to the loggers
 * that are enabled (SAVE_LAST by default; the others through {@link ConfigurationHelper}, whose
 * choice is kept in the app's preferences once a context is known). SPECIAL_AD and DUMMY are only
 * reached through {@link #getBy}.
 */
public class LogFactory {

    public enum LogNames {
        DUMMY, SAVE_LAST, SAVE_TO_FILE, SAVE_TO_FILE_NO_ENCRYPT, SPECIAL_AD
    }

    /** What hands the loggers the app's context; the app's Application is one. */
    public interface ContextGetter {
        Context getApplicationContext();
    }

    private static final String PREFERENCES = "com.axhive.logging";

    /** True until the app has been set up once in this process. */
    public static boolean justNowStarted = true;

    private static ContextGetter contextGetter;

    private static final EnumSet<LogNames> enabled = EnumSet.of(LogNames.SAVE_LAST);

    private static final Map<LogNames, Log> loggers = new EnumMap<LogNames, Log>(LogNames.class);

    static {
        loggers.put(LogNames.DUMMY, new Log() {
            @Override
            protected void write(int priority, String tag, String message, Throwable error) {
            }
        });
        loggers.put(LogNames.SAVE_LAST, new SaveLastLogger());
        loggers.put(LogNames.SAVE_TO_FILE, new ToFileLogger());
        loggers.put(LogNames.SAVE_TO_FILE_NO_ENCRYPT, new ToFileLoggerNoEncrypt());
        loggers.put(LogNames.SPECIAL_AD, new SaveLastLogger());
    }

    private static final Log log = new Log() {
        @Override
        protected void write(int priority, String tag, String message, Throwable error) {
            android.util.Log.println(priority, tag, error == null ? message
                    : message + '\n' + android.util.Log.getStackTraceString(error));
            for (LogNames name : enabledNames()) {
                loggers.get(name).write(priority, tag, message, error);
            }
        }

        @Override
        public void close() {
            for (Log logger : loggers.values()) {
                logger.close();
            }
        }
    };

    public static Log get() {
        return log;
    }

    public static Log getBy(LogNames name) {
        return loggers.get(name);
    }

    public static synchronized void setContextGetter(ContextGetter getter) {
        contextGetter = getter;
        SharedPreferences preferences = getPreferences();
        for (LogNames name : LogNames.values()) {
            if (preferences != null && preferences.contains(name.name())) {
                setEnabled(name, preferences.getBoolean(name.name(), false));
            }
        }
    }

    static synchronized Context getContext() {
        return contextGetter == null ? null : contextGetter.getApplicationContext();
    }

    private static SharedPreferences getPreferences() {
        Context context = getContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static EnumSet<LogNames> enabledNames() {
        synchronized (enabled) {
            return EnumSet.copyOf(enabled);
        }
    }

    private static void setEnabled(LogNames name, boolean on) {
        synchronized (enabled) {
            if (on) {
                enabled.add(name);
            } else {
                enabled.remove(name);
            }
        }
    }

    /** Turns the loggers that {@link #get()} writes to on and off. */
    public static class ConfigurationHelper {
        public boolean isLoggerEnabled(LogNames name) {
            return enabledNames().contains(name);
        }

        public void changeLoggerState(LogNames name, boolean enable) {
            setEnabled(name, enable);
            if (!enable) {
                loggers.get(name).close();
            }
            SharedPreferences preferences = getPreferences();
            if (preferences != null) {
                preferences.edit().putBoolean(name.name(), enable).apply();
            }
        }
    }
}
