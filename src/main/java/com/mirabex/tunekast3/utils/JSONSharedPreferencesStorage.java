/*
 * Converts objects to JSON with Gson and keeps the text as a shared preferences string; save
 * writes only ad request properties, while get reads back into any class the caller names.
 */
package com.mirabex.tunekast3.utils;

import android.content.SharedPreferences;

import com.mirabex.tunekast3.models.AdRequestProperties;
import com.google.gson.Gson;

/**
 * Keeps objects in shared preferences as JSON text.
 */
public class JSONSharedPreferencesStorage {

    /** Stored under the properties' tag name. */
    public static void save(AdRequestProperties properties, SharedPreferences preferences) {
        // commit writes synchronously, so the text is stored when save returns; saving again under
        // the same tag name replaces the earlier text.
        preferences.edit().putString(properties.getTagName(), new Gson().toJson(properties)).commit();
    }

    /** Null when nothing is stored under the key. */
    public static <T> T get(String key, Class<T> type, SharedPreferences preferences) {
        String json = preferences.getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }
}
