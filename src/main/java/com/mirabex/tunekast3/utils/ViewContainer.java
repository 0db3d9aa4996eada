/*
 * Lets helpers look up views by id without knowing whether they hold an activity or a view.
 */
package com.mirabex.tunekast3.utils;

import android.view.View;

/**
 * Anything that finds its views by id, as an activity or a view does.
 */
public interface ViewContainer {
    View getView(int id);
}
