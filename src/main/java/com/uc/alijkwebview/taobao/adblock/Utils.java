/*
 * Small string and number helpers used by the filter parsers: regex-based splitting with trimmed
 * pieces, count-based substrings, integer parsing with fallbacks, and starting a task on a new
 * thread.
 */
package com.uc.alijkwebview.taobao.adblock;

import androidx.annotation.NonNull;

public class Utils {
    public static final boolean DEBUG = true;
    @NonNull
    public static String[] splitString(String str, String split) {
        if (split.isEmpty()) {
            return new String[]{str};
        }
        StringBuilder s = new StringBuilder("[");
        for(int i = 0; i < split.length(); i++) {
            char x = split.charAt(i);
            switch (x) {
                case '[':
                case ']':
                case '-':
                case '|':
                case '^':
                    s.append('\\');
                    s.append(x);
                    break;
                default:
                    s.append(x);
                    break;
            }
        }
        s.append(']');
        String[] strs = str.split(s.toString());
        for (int i = 0; i < strs.length; i++) {
            strs[i] = strs[i].trim();
        }
        return strs;
    }

    @NonNull
    public static String[] splitStringUsingSubstr(String str, String split) {
        // split is a regular expression, which is why callers pass escaped forms such as \^\^.
        // String.split drops trailing empty pieces.
        String[] s =  str.split(split);
        for (int i = 0; i < s.length; i++) {
            s[i] = s[i].trim();
        }
        return s;
    }

    public static int Hash(String str) {
        return str.hashCode();
    }

    public static String substr(@NonNull String str, int begin) {
        return str.substring(begin);
    }

    /**
     * Takes a count, not an end index, and clamps only the end: substr("abcdef", 2, 10) gives
     * "cdef", while a begin past the end still throws.
     */
    public static String substr(@NonNull String s, int begin, int length) {
        int e = begin + length;
        if (e > s.length()) {
            e = s.length();
        }
        return s.substring(begin, e);
    }

    public static int atoi(String num) {
        return atoi(num, 0);
    }
    /**
     * Null, empty or unparseable input such as "12a" returns def.
     */
    public static int atoi(String num, int def) {
        if (num == null || num.isEmpty()) {
            return def;
        }
        int val = 0;
        try{
            val = Integer.parseInt(num);
        } catch (NumberFormatException ex) {
            val = def;
        }
        return val;
    }

    public static long parseLong(String num) {
        return parseLong(num, 0L);
    }
    public static long parseLong(String num, long def) {
        if (num == null || num.isEmpty()) {
            return def;
        }
        long val = 0;
        try{
            val = Long.parseLong(num);
        } catch (NumberFormatException ex) {
            val = def;
        }
        return val;
    }

    public static void postTaskToThread(@NonNull Runnable runnable) {
        new Thread(runnable).start();
    }
}
