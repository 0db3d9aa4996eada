/*
 * A generic get, set and remove contract; each implementation chooses the value for a missing key
 * and how the write is stored.
 */
package com.mirabex.tunekast3.utils.preferences;

/**
 * One setting kept in shared preferences under its own key.
 */
public interface StoredValue<T> {

    T get();

    void set(T value);

    void remove();
}
