/*
 * Formats the current time, an epoch-millisecond value, a Date, or a "yyyy-MM-dd HH:mm:ss" string
 * with a caller's pattern. Every overload ends in format(Date, String), which builds a new
 * Locale.CHINA SimpleDateFormat on each call, so no formatter instance is shared.
 */
package com.briretec.dinamicX.utils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * description: 日期格式化
 * pattern: 日期的格式
 */
public class AHDxDateUtil {

    private static final String TAG = "AHDxDateUtil";

    private AHDxDateUtil() {
    }

    /**
     * description: 格式化当前时间
     */
    public static String format(String pattern) {
        return format(new Date(), pattern);
    }

    /**
     * description: 格式化时间戳
     */
    public static String format(long mTime,String pattern) {

        return format(new Timestamp(mTime), pattern);
    }

    /**
     * description: 格式化日期
     */
    public static String format(Date mDate, String pattern) {
        String dateString = "";
        try {
            SimpleDateFormat mSdf = new SimpleDateFormat(pattern, Locale.CHINA);
            dateString = mSdf.format(mDate);
        } catch (Exception e) {
            AHDxLog.e(TAG, e.getMessage());
        }
        // An invalid pattern or a failed format gives an empty string.
        return dateString;
    }

    /**
     * description: 格式化时间字符串
     * Date pattern : yyyy-MM-dd HH:mm:ss
     */
    public static String format(String dateString, String pattern) {
        try {
            Date mDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateString);
            return format(mDate, pattern);
        } catch (Exception e) {
            AHDxLog.e(TAG, e.getMessage());
        }
        // Input that cannot be parsed is returned as it was rather than emptied; once parsing
        // succeeds, a bad pattern still gives an empty string from format(Date, String).
        return dateString;
    }
}
