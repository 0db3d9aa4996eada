/*
 * Fixed type ids shared by blocks and lines. BlockItem.getType returns one of them, and
 * createBlockPositions copies it into each line as a short. Ids from 100 up are left for per-block
 * unique types.
 */
package com.mirabex.tunekast3.verticalui;

/**
 * Content types of the vertical UI's lines. A line's type picks the view its block builds; ad
 * lines take ids from BlockController.generateUniqueBlockId, above these.
 */
public class BlockTypes {
    public static final int TYPE_FAKE = 0;
    public static final int TYPE_COMMON_TITLE = 1;
    public static final int TYPE_COMMON_MORE = 2;
    public static final int TYPE_RSS_CELL = 3;
    public static final int TYPE_PLAYLIST_CELL = 4;
    public static final int TYPE_AD_CELL = 5;
    public static final int TYPE_TESTING_BLOCK = 6;
    public static final int FIRST_UNIQUE_TYPE = 100;
}
