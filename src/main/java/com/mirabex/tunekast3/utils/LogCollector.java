/*
 * Copies the in-memory lines of the logging library's save-last logger into a text file under the
 * cache's logs folder and can dump the heap beside it. It also remembers the one log most recently
 * handed on for sending.
 */
package com.mirabex.tunekast3.utils;

import android.content.Context;
import android.os.Debug;

import com.axhive.logging.Log;
import com.axhive.logging.LogFactory;
import com.axhive.logging.SaveLastLogger;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Saves the last logged lines into a file to send, in the app's cache folder. A log handed to
 * addToSentLogs is deleted when the next one is.
 */
@Singleton
public class LogCollector {

    /**
     * Filled by Guice injection; saveLog uses it only to find the cache folder.
     */
    @Inject
    private Context context;

    /**
     * Only the most recent file handed to addToSentLogs; read and replaced under that method's
     * lock.
     */
    private File lastSentLog;

    /**
     * writeHprof also dumps the heap next to the log, as log name + ".hprof".
     */
    public File saveLog(boolean writeHprof) {
        File folder = new File(context.getCacheDir(), "logs");
        folder.mkdirs();
        // The name carries the current time in milliseconds, so two saves in the same millisecond
        // use one file and the second overwrites the first.
        File file = new File(folder, "log_" + System.currentTimeMillis() + ".txt");
        Log last = LogFactory.getBy(LogFactory.LogNames.SAVE_LAST);
        try {
            FileWriter writer = new FileWriter(file);
            try {
                // When the save-last logger is not of the expected type the file is still created,
                // but left empty.
                writer.write(last instanceof SaveLastLogger ? ((SaveLastLogger) last).getLastLogs() : "");
            } finally {
                // Closing in finally releases the writer even when the write fails.
                writer.close();
            }
            if (writeHprof) {
                // A failed dump throws IOException, which is caught below like a failed write; the
                // file is returned either way, so it may be incomplete or missing.
                Debug.dumpHprofData(file.getAbsolutePath() + ".hprof");
            }
        } catch (IOException e) {
            LogFactory.get().e(LogCollector.class, "Can't save log", e);
        }
        return file;
    }

    public synchronized void addToSentLogs(File log) {
        // Handing in the same file again keeps it on disk; only a different file causes the
        // previous one to be deleted.
        if (lastSentLog != null && !lastSentLog.equals(log)) {
            lastSentLog.delete();
        }
        lastSentLog = log;
    }
}
