// Stands in for the outside library com.axhive (utils), which is not served.
package com.axhive.utils;

/**
 * A runnable that carries a parameter to its {@link #run()}.
 */
public abstract class RunnableWithParams<T> implements Runnable {
    private T param;

    public RunnableWithParams() {
    }

    public RunnableWithParams(T param) {
        this.param = param;
    }

    public T getParam() {
        return param;
    }

    public void setParam(T param) {
        this.param = param;
    }
}
