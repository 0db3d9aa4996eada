// Stands in for the outside library com.axhive (logging), which is not served.
package com.axhive.logging;

/**
 * Keeps the last 20 KB of logged lines in memory, for the callers that read them back.
 */
public class SaveLastLogger extends Log {
    private static final int MAX_CHARS = 20 * 1024;

    private final StringBuilder lastLogs = new StringBuilder();

    @Override
    protected synchronized void write(int priority, String tag, String message, Throwable error) {
        lastLogs.append(format(priority, tag, message, error));
        if (lastLogs.length() > MAX_CHARS) {
            lastLogs.delete(0, lastLogs.length() - MAX_CHARS);
        }
    }

    public synchronized String getLastLogs() {
        return lastLogs.toString();
    }
}
