/*
 * Converts between numbers and text.
 */
package com.pririlor.utils;

/**
 * 数字与文本互转
 */
public class ConvertUtils {

    public static String longToString(long value) {
        return String.valueOf(value);
    }

    /** 不是整数时返回 -1 */
    public static int stringToInt(String value) {
        try {
            // Spaces around the number are allowed. Null or non-numeric text gives -1, so -1 is
            // also what the text "-1" returns.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
