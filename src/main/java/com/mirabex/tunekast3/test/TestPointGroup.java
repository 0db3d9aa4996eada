/*
 * Subclasses fill unsorted in createGroup. in checks membership by a linear search and is false
 * for every point until then.
 */
package com.mirabex.tunekast3.test;

import java.util.ArrayList;

/**
 * A group of test point ids, registered in TestPointGroups under its id.
 */
public abstract class TestPointGroup {

    protected ArrayList<Integer> unsorted = new ArrayList<Integer>();

    public abstract void createGroup();

    public abstract int getId();

    public boolean in(int point) {
        return unsorted.contains(point);
    }
}
