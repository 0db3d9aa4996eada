/*
 * Kept at run time so the tag can be read by reflection; a class tagged without a value falls back
 * to NO_GROUP_ID.
 */
package com.mirabex.tunekast3.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class of test point ids as belonging to a group of TestPointGroups.GroupIds.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TestPointTag {
    int tag() default TestPointGroups.GroupIds.NO_GROUP_ID;
}
