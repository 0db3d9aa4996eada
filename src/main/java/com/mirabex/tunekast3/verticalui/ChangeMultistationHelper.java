package com.mirabex.tunekast3.verticalui;

/**
 * Handed through ObjectManagerHelper to the vertical UI by the screen that can switch the station.
 */
public interface ChangeMultistationHelper {
}
