package com.ss.union.core.util;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        // A whitespace-only string such as " " is not empty here.
        return str == null || str.length() == 0;
    }
}
