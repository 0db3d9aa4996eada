/*
 * Fits a width and height dimension pair through the helper's fitSize, treating the two sides as
 * one size rather than scaling each alone. The fitted values are stored for setupView to copy into
 * layout params. Until cahceCaculation runs, setupView writes -1 to both sides.
 */
package com.mirabex.tunekast3.utils.calculations;

import android.view.View;
import android.view.ViewGroup;

import com.mirabex.tunekast3.utils.vector.Vector2f;

public class SimpleSizeUiCalculation extends TypedUiCalculation {
    protected int widthResourceId;
    protected int heightResourceId;

    public SimpleSizeUiCalculation(int resourceId, int widthResourceId, int heightResourceId) {
        super(resourceId);
        this.widthResourceId = widthResourceId;
        this.heightResourceId = heightResourceId;
    }

    @Override
    public void cahceCaculation(UiCalculations helper) {
        Vector2f size = new Vector2f();
        float wait = helper.dimen(widthResourceId);
        float hwait = helper.dimen(heightResourceId);
        // fitSize writes its result into size, and those fitted values, not the raw dimensions,
        // are the ones cached.
        helper.fitSize(wait, hwait, size);
        put(CalculationTypes.Width, size.x);
        put(CalculationTypes.Height, size.y);
    }

    @Override
    public void setupView(View view, UiCalculations helper) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = getCached(CalculationTypes.Width);
        params.height = getCached(CalculationTypes.Height);
    }
}
