/*
 * Base row view that every cell class extends. The two constructors serve creation from code and
 * inflation from XML. Subclasses override initialize to look up their children once inflation is
 * done.
 */
package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The view of one line of the vertical UI, and the base of its cells.
 */
public class VerticalItemView extends RelativeLayout {

    public VerticalItemView(Context context) {
        super(context);
    }

    public VerticalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called once the view is built, to find its child views.
     */
    public void initialize() {
    }

    /**
     * Sets only minimum sizes, so layout may still make the view larger.
     */
    public void setSize(int width, int height) {
        setMinimumWidth(width);
        setMinimumHeight(height);
    }
}
