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

    public abstract View createPage(int pos);

    public abstract void checkClick(MotionEvent event);
}
