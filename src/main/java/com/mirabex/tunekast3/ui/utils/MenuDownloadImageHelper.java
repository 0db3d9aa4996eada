/*
 * A plain holder with public fields, passed along with an icon download so that the result can be
 * matched back to its view and checked against version.
 */
package com.mirabex.tunekast3.ui.utils;

import android.widget.ImageView;

import com.mirabex.tunekast3.models.MenuItem;

/**
 * Ties a menu item to the image view that shows its icon, and to the request that loads it: only
 * the load whose id equals version may set the image.
 */
public class MenuDownloadImageHelper {
    public MenuItem item;
    public int version;
    public ImageView image;

    public MenuDownloadImageHelper() {
    }

    public MenuDownloadImageHelper(MenuItem item, int version, ImageView image) {
        this.item = item;
        this.version = version;
        this.image = image;
    }
}
