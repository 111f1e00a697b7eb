/*
 * Stateless static helpers that accept null strings. The predicates answer true or false for null,
 * and the transformers give back null or the input unchanged.
 */
package com.cydelix.reference.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe string helpers: a null string is treated as absent rather than failing.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** True for null, "" and whitespace only. */
    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /** True when every character is a digit; false for null and "". */
    public static boolean isNumeric(CharSequence s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits. A sign or a decimal point makes the
            // result false, so "-1" and "1.5" are not numeric.
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Compares content, so a StringBuilder and a String holding the same characters are equal.
        return a.toString().equals(b.toString());
    }

    public static boolean contains(String s, String search) {
        return s != null && search != null && s.contains(search);
    }

    public static boolean startsWith(String s, String prefix) {
        if (s == null || prefix == null) {
            // Two nulls count as a match; one null and one string do not.
            return s == null && prefix == null;
        }
        return s.startsWith(prefix);
    }

    /** Removes every occurrence of remove. */
    public static String remove(String s, String remove) {
        // Null or empty s, or an empty remove, returns s as it is. For example, remove("a-b-c",
        // "-") gives "abc".
        return isEmpty(s) || isEmpty(remove) ? s : s.replace(remove, "");
    }

    public static String replace(String s, String search, String replacement) {
        // A null replacement leaves s unchanged rather than deleting the matches.
        return isEmpty(s) || isEmpty(search) || replacement == null ? s : s.replace(search, replacement);
    }

    /** Splits at any of the separator characters; empty parts are dropped. */
    public static String[] split(String s, String separatorChars) {
        if (s == null) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A null separatorChars splits on whitespace. Each separator character works on its
            // own, so ", " splits at either a comma or a space.
            boolean sep = separatorChars == null ? Character.isWhitespace(c) : separatorChars.indexOf(c) >= 0;
            if (sep) {
                // Only non-empty parts are kept. split("a,,b", ",") gives [a, b], and "" or a
                // string of nothing but separators gives an empty array.
                if (part.length() > 0) {
                    parts.add(part.toString());
                    part.setLength(0);
                }
            } else {
                part.append(c);
            }
        }
        if (part.length() > 0) {
            parts.add(part.toString());
        }
        return parts.toArray(new String[0]);
    }

    public static String join(Object[] items, String separator) {
        if (items == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            // A null separator joins the items with nothing between them. A null item adds no text
            // but is still separated, so join([a, null, b], "-") gives "a--b".
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            if (items[i] != null) {
                sb.append(items[i]);
            }
        }
        return sb.toString();
    }

    /** A negative start counts from the end; the start is clamped to the string. */
    public static String substring(String s, int start) {
        if (s == null) {
            return null;
        }
        return substring(s, start, s.length());
    }

    /** Negative indexes count from the end; both are clamped, and start past end gives "". */
    public static String substring(String s, int start, int end) {
        if (s == null) {
            return null;
        }
        int len = s.length();
        if (start < 0) {
            // For example, substring("hello", -3, 5) turns start into 2 and gives "llo". A start
            // still negative after this, such as -9 becoming -4, is clamped to 0 below.
            start = len + start;
        }
        if (end < 0) {
            end = len + end;
        }
        start = Math.max(0, Math.min(start, len));
        end = Math.max(0, Math.min(end, len));
        return start >= end ? "" : s.substring(start, end);
    }
}
