/*
 * Work that must wait until the model is shown belongs in callBack.
 */
package com.mirabex.tunekast3.polling;

/**
 * Shows a polled model; callBack runs once the UI has it.
 */
public interface UIAdapter<T> {
    void updateUI(T model, Runnable callBack);
}
