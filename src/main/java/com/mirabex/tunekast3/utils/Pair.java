/*
 * Holds two values of independent types; both are set once in the constructor and can only be read
 * after that.
 */
package com.mirabex.tunekast3.utils;

/**
 * Two values kept together, such as the name and the text of a request part.
 */
public class Pair<L, R> {

    private final L leftValue;
    private final R rightValue;

    public Pair(L leftValue, R rightValue) {
        // Either value may be null; nothing is checked.
        this.leftValue = leftValue;
        this.rightValue = rightValue;
    }

    public L getLeftValue() {
        return leftValue;
    }

    public R getRightValue() {
        return rightValue;
    }
}
