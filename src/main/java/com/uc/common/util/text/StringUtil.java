package com.uc.common.util.text;

/** Null-safe string tests. */
public class StringUtil {
    public static boolean isEmpty(CharSequence s) {
        // Null and zero length both count as empty.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls are equal; null and any string are not.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
