/*
 * Once the owner is closed, every task still pending for it is in effect cancelled.
 */
package com.mirabex.tunekast3.utils;

/**
 * An owner that HandlerWrapper asks before running work posted for it: nothing runs once it is
 * closed.
 */
public interface ClosableEntity {
    boolean isClosed();
}
