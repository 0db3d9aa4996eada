/*
 * Abstract base for a paged view that keeps the page count and the current page index, while
 * subclasses build each page's view from its position and react to touch events; nextPage moves
 * the index round in a cycle.
 */
package com.mirabex.tunekast3.controllers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Makes the pages of a view switcher and handles a click on the one shown.
 */
public abstract class BaseViewSwitcherFactory {

    protected Context context;
    protected int pageQuantity;
    protected int currentPageNumber;

    public void setPageQuantity(int pageQuantity) {
        this.pageQuantity = pageQuantity;
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    /**
     * Moves on to the next page, from the last back to the first; false when there is no other.
     */
    public boolean nextPage() {
        if (pageQuantity < 2) {
            return false;
        }
        // With three pages, index 2 becomes (2 + 1) % 3 = 0, so it wraps to the first page;
        // pageQuantity starts at 0, so nothing advances until setPageQuantity is called with 2 or
        // more.
        currentPageNumber = (currentPageNumber + 1) % pageQuantity;
        return true;
    }

    public abstract View createPage(int pos);

    public abstract void checkClick(MotionEvent event);
}
