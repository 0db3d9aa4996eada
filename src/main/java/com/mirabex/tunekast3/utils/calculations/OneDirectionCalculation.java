/*
 * Computes one scaled dimension from a single dimension resource and keeps it in a one-slot cache;
 * whether it is a width or a height is fixed at construction. get computes the value on the first
 * request of the matching type and returns -1 for any other type. getCached reports the value only
 * once it has been computed and falls back to the base class's -1 before that. setupView writes
 * the cached value into the view's layout params. setupViewWithParams does the same and can also
 * set the other direction from an Integer argument.
 */
package com.mirabex.tunekast3.utils.calculations;

import android.view.View;
import android.view.ViewGroup;

public class OneDirectionCalculation extends UiCalculation {

    private boolean isCached;

    /**
     * -1 until computed, and also -1 after computing for a type other than Width or Height.
     */
    private float cachedCalculation;

    private CalculationTypes type;

    private int dimenId;

    public OneDirectionCalculation(int resourceId, int dimenId, CalculationTypes type) {
        super(resourceId);
        this.type = type;
        this.dimenId = dimenId;
        isCached = false;
        cachedCalculation = -1;
    }


    @Override
    public int get(CalculationTypes type, UiCalculations helper) {
        // Only the type fixed at construction is served; for example, a Width calculation asked
        // for Height returns -1 without computing.
        if (this.type == type) {
            if(!isCached){
                cahceCaculation(helper);
            }
            // The cast truncates the scaled float toward zero.
            return (int)cachedCalculation;
        }else{
            return -1;
        }
    }


    @Override
    public int getCached(CalculationTypes type) {
        return isCached?(int)cachedCalculation:super.getCached(type);
    }

    @Override
    public void cahceCaculation(UiCalculations helper) {
        if (type == CalculationTypes.Height) {
            cachedCalculation = helper.scaledHeightDimen(dimenId);
        } else if (type == CalculationTypes.Width) {
            cachedCalculation = helper.scaledWidthDimen(dimenId);
        } else {
            cachedCalculation = -1;
        }
        isCached = true;
    }

    /**
     * Reads getCached, so if nothing has been computed yet the view gets -1, which Android layout
     * params treat as MATCH_PARENT.
     */
    @Override
    public void setupView(View view, UiCalculations helper) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (type == CalculationTypes.Width) {
            params.width = getCached(type);
        } else if (type == CalculationTypes.Height) {
            params.height = getCached(type);
        }
    }

    @Override
    public void setupViewWithParams(View view, UiCalculations helper, Object... args) {
        // For example, a Height calculation given args (200) sets the height to the cached value
        // and the width to 200. A missing or non-Integer first argument falls back to setupView.
        if(args.length >= 1 && args[0] instanceof Integer) {
            int value = getCached(type);
            int secondparam = (Integer) args[0];
            if (type == CalculationTypes.Height) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = value;
                params.width = secondparam;
            } else if (type == CalculationTypes.Width) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = value;
                params.height = secondparam;
            }else{//nothing to do, use default
                setupView(view, helper);
            }
        }else{
            setupView(view, helper);
        }
    }
}
