/*
 * Supplies the fixed MODULE_EMPTY name and keeps every other ApplicationModule behavior as
 * inherited.
 */
package com.mirabex.tunekast3.modules;

/**
 * The module ApplicationModuleFactory hands out for a name it has no working module for: it does
 * nothing.
 */
public class EmptyModule extends ApplicationModule {

    @Override
    public String getName() {
        return MODULE_EMPTY;
    }
}
