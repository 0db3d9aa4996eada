// Stands in for the outside library com.axhive (utils), which is not served.
package com.axhive.utils;

/**
 * Something that runs posted runnables, as Android's Handler does.
 */
public interface HandlerInterface {
    void post(Runnable r);
}
