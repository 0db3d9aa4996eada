/*
 * Binds one string preference key to StoredValue; every write and removal commits synchronously
 * before returning.
 */
package com.mirabex.tunekast3.utils.preferences;

import android.content.SharedPreferences;

/**
 * Reads and writes one string key; a missing key reads as "".
 */
public class CommonStringStoredValue implements StoredValue<String> {
    private SharedPreferences preferences;
    private String key;

    public CommonStringStoredValue(String key, SharedPreferences preferences) {
        this.preferences = preferences;
        this.key = key;
    }

    @Override
    public String get() {
        // A stored empty string and a missing key read the same, and after remove get returns "".
        return preferences.getString(key, "");
    }

    @Override
    public void set(String value) {
        preferences.edit().putString(key, value).commit();
    }

    @Override
    public void remove() {
        preferences.edit().remove(key).commit();
    }
}
