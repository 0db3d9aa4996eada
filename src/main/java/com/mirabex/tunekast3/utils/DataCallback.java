/*
 * Timeouts have their own method, so a caller can handle them apart from other errors.
 */
package com.mirabex.tunekast3.utils;

import java.net.SocketTimeoutException;

/**
 * Receives the result of a data request: the parsed data, a timeout or another error.
 */
public interface DataCallback<T> {

    void onReady(T data);

    void onTimeout(SocketTimeoutException exception);

    void onError(Exception exception);
}
