/*
 * Generic contract that turns a value of type T into a result of type R.
 */
package com.mirabex.tunekast3.parsers;

public interface Serializer<T, R> {
    R serialize(T input);
}
