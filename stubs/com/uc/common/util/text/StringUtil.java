// Stand-in for the UC common utils' text helper (com.uc.common.util.text, not to be had here).
package com.uc.common.util.text;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }
}
