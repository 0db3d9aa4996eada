/*
 * Base for per-view size calculations identified by a resource id. Every query here returns -1,
 * and put and setupView do nothing until a subclass overrides them.
 */
package com.mirabex.tunekast3.utils.calculations;

import android.view.View;

public class UiCalculation {

    protected int resourceId;

    public int getResourceId() {
        return resourceId;
    }

    public UiCalculation(int resourceId) {
        this.resourceId = resourceId;
    }

    public int get(CalculationTypes type, UiCalculations helper) {
        return -1;
    }

    public int getCached(CalculationTypes type) {
        return -1;
    }

    protected void put(CalculationTypes type, float value) {

    }

    /**
     * By default, caching means calling calculate for CalculationTypes.All and discarding its
     * result.
     */
    public void cahceCaculation(UiCalculations helper) {
        calculate(CalculationTypes.All, helper);
    }

    public int calculate(CalculationTypes type, UiCalculations helper) {
        return -1;
    }

    public void setupView(View view, UiCalculations helper) {
    }


    //sets height/width of a view; args[0] may give the size in the other direction
    public void setupViewWithParams(View view, UiCalculations helper, Object... args) {
    }


}
