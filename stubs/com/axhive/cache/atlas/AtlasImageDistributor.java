// Stands in for the outside library com.axhive (image atlas cache), which is not served.
package com.axhive.cache.atlas;

import android.graphics.Rect;

/**
 * How an atlas bitmap is cut into the cells that hold one image each.
 */
public interface AtlasImageDistributor {
    int getAtlasWidth();

    int getAtlasHeight();

    int getCellsCount();

    Rect getCellRect(int index);
}
