// Stand-in for Google Analytics' Logger: how much the analytics stand-in logs (0 verbose .. 3 error).
package com.google.android.gms.analytics;

public final class Logger {

    int logLevel = 1;

    Logger() {
    }

    public void setLogLevel(int level) {
        this.logLevel = level;
    }
}
