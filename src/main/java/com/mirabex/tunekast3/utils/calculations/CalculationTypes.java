/*
 * Selects which measurement to calculate: All stands apart from the six single size and margin
 * values.
 */
package com.mirabex.tunekast3.utils.calculations;

/**
 * The values a UiCalculation gives for a view; All asks for every one of them at once.
 */
public enum CalculationTypes {
    All, Width, Height, TopMargin, BottomMargin, LeftMargin, RightMargin
}
