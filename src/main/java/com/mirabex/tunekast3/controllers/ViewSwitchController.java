/*
 * Declares the calls implementers provide to clear and rebuild their views.
 */
package com.mirabex.tunekast3.controllers;

/**
 * A menu of switched views that NavigationUIAdapter resets when new navigation data comes.
 */
public interface ViewSwitchController {

    void clean();

    void initilize();
}
