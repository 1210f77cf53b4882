// Stand-in for the analytics SDK's string helper (outside tracking SDK).
package com.alibaba.analytics.utils;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
