/*
 * A status callback whose int result lets the listener answer each status it hears.
 */
package com.mirabex.tunekast3.utils.ads;

/**
 * Hears the states of an ad request (the codes of Status); the answer to 1, received, is 101 when
 * the ad is to be shown now.
 */
public interface AdStatusListener {
    int onStatusChanged(int status, Object... args);
}
