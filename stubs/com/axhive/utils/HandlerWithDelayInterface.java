// Stands in for the outside library com.axhive (utils), which is not served.
package com.axhive.utils;

/**
 * A {@link HandlerInterface} that can also run a runnable after a delay.
 */
public interface HandlerWithDelayInterface extends HandlerInterface {
    void postDelayed(Runnable r, long delayMillis);
}
