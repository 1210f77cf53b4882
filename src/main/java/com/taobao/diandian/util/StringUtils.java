/*
 * String helpers that accept null input. They join a list with a separator, render HTML, test for
 * blank or empty strings, and parse numbers with zero as the fallback. They also replace
 * substrings with an optional limit and extract text after or between marker strings. The
 * three-argument replace calls the four-argument one with -1, which means no limit.
 */
package com.taobao.diandian.util;

import android.text.Html;

import java.util.List;

public class StringUtils {

    /**
     * The index value when an element is not found in a list or array: {@code -1}.
     */
    public static final int INDEX_NOT_FOUND = -1;


    /**
     * 拼接字符串列表
     * @param list 字符串列表
     * @param sign 分隔符
     * @return 拼接后的字符串
     */
    public static String convertStringList(List<String> list, String sign) {
        // A null list gives an empty string. The separator goes only between items, so
        // ["a","b","c"] with "," gives "a,b,c"; null items are appended as "null".
        StringBuffer stringBuffer = new StringBuffer("");
        if (list != null) {
            int size = list.size();
            int lastIndex = size - 1;
            for (int i = 0; i < size; i++) {
                stringBuffer.append(list.get(i));
                if (i != lastIndex) {
                    stringBuffer.append(sign);
                }
            }
        }
        return stringBuffer.toString();
    }


    public static CharSequence convertToDisplayStr(String initStr) {
        // Null or empty input returns "" instead of reaching Html.fromHtml.
        if (isEmpty(initStr)) {
            return "";
        } else {
            return Html.fromHtml(initStr);
        }
    }

    public static boolean isBlank(CharSequence cs) {
        int strLen;
        // Null, zero-length and all-whitespace input all count as blank: " \t" returns true and "
        // a" returns false.
        if (cs != null && (strLen = cs.length()) != 0) {
            for(int i = 0; i < strLen; ++i) {
                if (!Character.isWhitespace(cs.charAt(i))) {
                    return false;
                }
            }

            return true;
        } else {
            return true;
        }
    }

    public static boolean isEmpty(String string) {
        return string == null || "".equals(string);
    }

    public static float parserFloat(String value) {
        float i = 0.0F;
        // Null or unparsable text gives 0.0F, and no exception reaches the caller.
        if (value == null) {
            return i;
        } else {
            try {
                i = Float.parseFloat(value);
            } catch (NumberFormatException e) {
                i = 0.0F;
            }

            return i;
        }
    }

    public static int parserInt(String value) {
        int i = 0;
        // Falls back to 0 as parserFloat does: "12" gives 12, while "12.5", "abc" and values
        // beyond the int range give 0. OaidUtils.initOaid depends on this for its level setting.
        if (value == null) {
            return i;
        } else {
            try {
                i = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                i = 0;
            }

            return i;
        }
    }

    public static long parserLong(String value) {
        long i = 0L;
        if (value == null) {
            return i;
        } else {
            try {
                i = Long.parseLong(value);
            } catch (NumberFormatException e) {
                i = 0L;
            }

            return i;
        }
    }

    public static String replace(String text, String searchString, String replacement) {
        return replace(text, searchString, replacement, -1);
    }

    /**
     * 截取开始tag与结束tag之间的字符串
     * @param originalStr 原始字符串
     * @param start 开始tag
     * @param end 结束tag
     */
    public static String substring(String originalStr, String start, String end) {
        // endIndex is the first occurrence of end anywhere in the string, not the first one after
        // start. So "x]a[b]" with "[" and "]" returns "", while "a[b]" returns "b". A null
        // originalStr throws.
        int startIndex = originalStr.indexOf(start);
        int endIndex = originalStr.indexOf(end);
        String targetStr = "";
        if (startIndex < 0) {
            return targetStr;
        }
        startIndex = startIndex + start.length();
        if (startIndex >= 0 && endIndex >= 0 && startIndex < endIndex) {
            targetStr = originalStr.substring(startIndex, endIndex);
        }
        return targetStr;
    }

    public static String replace(String text, String searchString, String replacement, int max) {
        // Returns text unchanged when text or searchString is null or empty, when replacement is
        // null, or when max is 0. A negative max means no limit.
        if (!isEmpty(text) && !isEmpty(searchString) && replacement != null && max != 0) {

            int start = 0;
            int end = text.indexOf(searchString, start);
            if (end == -1) {
                return text;
            } else {
                int replLength = searchString.length();
                // Only sizes the buffer: the growth per match is multiplied by 16 for no limit,
                // otherwise by max capped at 64. Replacing "ab" with "abcd" with no limit reserves
                // the text length plus 32.
                int increase = replacement.length() - replLength;
                increase = increase < 0 ? 0 : increase;
                increase *= max < 0 ? 16 : (max > 64 ? 64 : max);

                StringBuilder buf;
                for(buf = new StringBuilder(text.length() + increase); end != -1; end = text.indexOf(searchString, start)) {
                    buf.append(text.substring(start, end));
                    buf.append(replacement);
                    start = end + replLength;
                    // A negative max never reaches 0, so every match is replaced. Matching resumes
                    // after the replaced text, so "aaa" with "aa" replaced by "b" gives "ba".
                    --max;
                    if (max == 0) {
                        break;
                    }
                }

                buf.append(text.substring(start));
                return buf.toString();
            }
        } else {
            return text;
        }
    }

    /**
     * 截取开始tag之后的字符串
     * @param originalStr 原始字符串
     * @param start 开始tag
     */
    public static String substring(String originalStr, String start) {
        // Returns everything after the first occurrence of start, or "" when start is absent:
        // "key=val" with "=" gives "val".
        int startIndex = originalStr.indexOf(start);
        String targetStr = "";
        if (startIndex < 0) {
            return targetStr;
        }
        startIndex = startIndex + start.length();

        if (startIndex >= 0) {
            targetStr = originalStr.substring(startIndex);
        }
        return targetStr;
    }

}
