/*
 * Stores results in a SparseArray keyed by CalculationTypes ordinal. get returns a stored value
 * truncated to int or falls back to calculate, while getCached returns -1 on a miss. Subclasses
 * fill the array through put.
 */
package com.mirabex.tunekast3.utils.calculations;

import android.util.SparseArray;

public class TypedUiCalculation extends UiCalculation {

    protected SparseArray<Float> typedCaculations = new SparseArray<Float>();

    public TypedUiCalculation(int resourceId) {
        super(resourceId);
    }


    /**
     * Returns the live array rather than a copy, so changes made by callers affect later lookups.
     */
    public SparseArray<Float> getTypedCaculations() {

        return typedCaculations;
    }


    @Override
    public int get(CalculationTypes type, UiCalculations helper) {
        Float res = typedCaculations.get(type.ordinal());
        return res != null ? res.intValue() : calculate(type, helper);
    }

    @Override
    public int getCached(CalculationTypes type) {
        Float res = typedCaculations.get(type.ordinal());
        return res != null ? res.intValue() : -1;
    }


    @Override
    protected void put(CalculationTypes type, float value) {
        typedCaculations.put(type.ordinal(), value);
    }
}
