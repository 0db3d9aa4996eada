/*
 * Binds one long preference key to StoredValue; every write and removal commits synchronously
 * before returning.
 */
package com.mirabex.tunekast3.utils.preferences;

import android.content.SharedPreferences;

/**
 * Reads and writes one long key; a missing key reads as 0.
 */
public class CommonNumberStoredValue implements StoredValue<Long> {
    private SharedPreferences preferences;
    private String key;

    public CommonNumberStoredValue(String key, SharedPreferences preferences) {
        this.preferences = preferences;
        this.key = key;
    }

    @Override
    public Long get() {
        // A stored 0 and a missing key read the same, and after remove get returns 0.
        return preferences.getLong(key, 0L);
    }

    @Override
    public void set(Long value) {
        // A null value fails unboxing with a NullPointerException before anything is written.
        preferences.edit().putLong(key, value).commit();
    }

    @Override
    public void remove() {
        preferences.edit().remove(key).commit();
    }
}
