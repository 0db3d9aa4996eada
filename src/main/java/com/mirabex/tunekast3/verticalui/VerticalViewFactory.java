/*
 * Holder injected with the app context and the UI calculations, and passed to each block's
 * createView and getView. Each getInflater call looks up an inflater from the injected context.
 */
package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.view.LayoutInflater;

import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.google.inject.Inject;

/**
 * What the blocks build their line views with: the inflater and the screen's size calculations.
 */
public class VerticalViewFactory {
    @Inject
    private Context context;
    @Inject
    private UiCalculations uiCalculations;

    public LayoutInflater getInflater() {
        return LayoutInflater.from(context);
    }

    public UiCalculations getUiCalculations() {
        return uiCalculations;
    }
}
