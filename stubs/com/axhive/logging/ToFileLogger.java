// Stands in for the outside library com.axhive (logging), which is not served. Unlike the
// library's, this one does not encrypt: it writes plain text.
package com.axhive.logging;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Appends the logged lines to a file a day, named prefix_yyyy-MM-dd.log, in the logs folder of the
 * app's files dir (the context comes from {@link LogFactory#setContextGetter}). Lines logged before
 * a context is known are dropped.
 */
public class ToFileLogger extends Log {
    private final String prefix;

    private Writer writer;

    public ToFileLogger() {
        this("log");
    }

    protected ToFileLogger(String prefix) {
        this.prefix = prefix + "_";
    }

    private static File getLogsDir() {
        Context context = LogFactory.getContext();
        return context == null ? null : new File(context.getFilesDir(), "logs");
    }

    @Override
    protected synchronized void write(int priority, String tag, String message, Throwable error) {
        try {
            if (writer == null) {
                File dir = getLogsDir();
                if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
                    return;
                }
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                writer = new FileWriter(new File(dir, prefix + day + ".log"), true);
            }
            writer.write(format(priority, tag, message, error));
            writer.flush();
        } catch (IOException e) {
            android.util.Log.e("ToFileLogger", "Can't write log file", e);
            close();
        }
    }

    @Override
    public synchronized void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                android.util.Log.e("ToFileLogger", "Can't close log file", e);
            }
            writer = null;
        }
    }

    /** The files this logger has written, oldest first. */
    public List<File> listLogFiles() {
        List<File> result = new ArrayList<File>();
        File dir = getLogsDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.getName().startsWith(prefix)) {
                    result.add(file);
                }
            }
        }
        return result;
    }
}
