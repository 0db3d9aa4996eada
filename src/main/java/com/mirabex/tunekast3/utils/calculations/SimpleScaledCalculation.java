/*
 * Scales a height and a width dimension resource independently and stores both under their
 * CalculationTypes. The constructor registers the instance with the helper. setupView copies the
 * cached pair into a view's layout params and writes -1 for each side if cahceCaculation has not
 * run yet.
 */
package com.mirabex.tunekast3.utils.calculations;

import android.view.View;
import android.view.ViewGroup;

public class SimpleScaledCalculation extends TypedUiCalculation {

    private int heightDimenId;
    private int widthDimenId;

    public SimpleScaledCalculation(int resourceId, int heightDimenId, int widthDimenId, UiCalculations helper) {
        super(resourceId);
        this.heightDimenId = heightDimenId;
        this.widthDimenId = widthDimenId;
        helper.addCalculation(this);
    }

    @Override
    public void cahceCaculation(UiCalculations helper) {
        float height = helper.scaledHeightDimen(heightDimenId);
        float width = helper.scaledWidthDimen(widthDimenId);
        put(CalculationTypes.Width, width);
        put(CalculationTypes.Height, height);
    }

    @Override
    public void setupView(View view, UiCalculations helper) {
        // The params object is changed in place; this method does not call setLayoutParams.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = getCached(CalculationTypes.Height);
        params.width = getCached(CalculationTypes.Width);
    }
}
