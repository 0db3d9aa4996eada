/*
 * Loads config.properties from the assets once, at construction, into a Properties object that
 * getProperty then reads. As a singleton, the file is read once per injector.
 */
package com.mirabex.tunekast3.utils;

import android.content.Context;

import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read once from the properties file that ships in its assets.
 */
@Singleton
public class Config {

    public static final String FILE_NAME = "config.properties";

    private final Properties properties = new Properties();

    @Inject
    public Config(Context context) {
        try {
            InputStream in = context.getAssets().open(FILE_NAME);
            try {
                properties.load(in);
            } finally {
                // Closed in finally, so the asset stream is released even when load fails.
                in.close();
            }
        } catch (IOException e) {
            // A missing or unreadable file is only logged, and every property then reads as null.
            LogFactory.get().e(Config.class, "Can't read " + FILE_NAME, e);
        }
    }

    /**
     * Null when the file has no such setting.
     */
    public String getProperty(String name) {
        return properties.getProperty(name);
    }
}
