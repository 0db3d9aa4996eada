/*
 * Plain holder for one list row. BlockItem.createBlockPositions fills in the block, items, count,
 * type and height, while the start flag, index, data and visibility are set through their setters
 * from elsewhere. It keeps no equals or hashCode, so a block finds a line's view by the identity
 * of this object.
 */
package com.mirabex.tunekast3.verticalui;

/**
 * One row of the vertical UI list: which block owns it, what kind of view it shows, which items
 * of the block's model it shows and how high it is.
 */
public class BlockLine {
    private BlockItem block;
    private boolean blockStart;
    /**
     * Starts empty, so getDataModelIndex never returns null.
     */
    private int[] dataModelIndex = new int[0];
    /**
     * Number of cells side by side, and also the divisor the block used for the line height.
     */
    private short elementsInView;
    private short viewContentType;
    private int lineHeight;
    private Object data;
    /**
     * Shown in toString and used as the key suffix for title images.
     */
    private int index;
    private boolean visible = true;

    public BlockItem getBlock() {
        return block;
    }

    public void setBlock(BlockItem block) {
        this.block = block;
    }

    public boolean isBlockStart() {
        return blockStart;
    }

    public void setBlockStart(boolean blockStart) {
        this.blockStart = blockStart;
    }

    /**
     * Returns the field itself, so changing the array changes the line.
     */
    public int[] getDataModelIndex() {
        return dataModelIndex;
    }

    /**
     * Null stands for a line that shows no model item.
     */
    public void setDataModelIndex(int[] dataModelIndex) {
        this.dataModelIndex = dataModelIndex == null ? new int[0] : dataModelIndex;
    }

    public short getElementsInView() {
        return elementsInView;
    }

    public void setElementsInView(short elementsInView) {
        this.elementsInView = elementsInView;
    }

    public short getViewContentType() {
        return viewContentType;
    }

    public void setViewContentType(short viewContentType) {
        this.viewContentType = viewContentType;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return "line " + index + " type " + viewContentType;
    }
}
