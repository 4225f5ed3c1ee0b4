package com.galrerio.utils;

/**
 * String checks: null, empty, blank or the text "null" count as null.
 */
public class Validate {

    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0 || "null".equals(str.trim());
    }

    public static boolean noNull(String str) {
        return !isNull(str);
    }
}
