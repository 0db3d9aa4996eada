// Stands in for the outside library com.axhive (image atlas cache), which is not served.
package com.axhive.cache.atlas;

import android.graphics.Rect;

/**
 * A grid of columns by rows cells, each cellWidth by cellHeight pixels, numbered row by row.
 */
public class SimpleRectangleImageDistributor implements AtlasImageDistributor {
    private final int columns;
    private final int rows;
    private final int cellWidth;
    private final int cellHeight;

    public SimpleRectangleImageDistributor(int columns, int rows, int cellWidth, int cellHeight) {
        this.columns = columns;
        this.rows = rows;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    @Override
    public int getAtlasWidth() {
        return columns * cellWidth;
    }

    @Override
    public int getAtlasHeight() {
        return rows * cellHeight;
    }

    @Override
    public int getCellsCount() {
        return columns * rows;
    }

    @Override
    public Rect getCellRect(int index) {
        int left = (index % columns) * cellWidth;
        int top = (index / columns) * cellHeight;
        return new Rect(left, top, left + cellWidth, top + cellHeight);
    }
}
