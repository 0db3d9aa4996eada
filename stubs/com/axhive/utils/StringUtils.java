// Stands in for the outside library com.axhive (utils), which is not served.
package com.axhive.utils;

public class StringUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /** True when both are null or both hold the same characters. */
    public static boolean equals(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}
