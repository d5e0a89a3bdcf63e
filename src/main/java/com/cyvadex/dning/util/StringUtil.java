package com.cyvadex.dning.util;

public class StringUtil {

    /**
     * The string without leading and trailing whitespace; "" for null.
     */
    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
