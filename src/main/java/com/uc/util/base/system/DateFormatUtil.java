/*
 * Hands out SimpleDateFormat instances, reusing one per pattern on the main thread and creating a
 * fresh one on other threads. timeFormat formats epoch milliseconds through that same path with a
 * fixed pattern.
 */
package com.uc.util.base.system;

import android.annotation.SuppressLint;

import com.uc.util.base.thread.ThreadManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DateFormatUtil {
    /**
     * Read and written only on the main thread, which lets an unsynchronized HashMap and
     * formatters that are not thread-safe be shared.
     */
    private static HashMap<String, SimpleDateFormat> mSimpleDateFormatCache = new HashMap<String, SimpleDateFormat>();
    /**
     * The pattern ends with a space, so every timeFormat result ends in a space.
     */
    private static final String TIME_FORMAT_STRING = "yyyy-MM-dd HH:mm ";

    // Instances are cached only for the main thread; other threads get a new instance each call.
    public static SimpleDateFormat getSimpleDateFormat(String fmt) {
        if (!ThreadManager.isMainThread()) {
            return new SimpleDateFormat(fmt);
        }
        // Keyed by the exact pattern string, so patterns that differ only in spacing get separate
        // instances.
        SimpleDateFormat tFmt = mSimpleDateFormatCache.get(fmt);
        if (tFmt == null) {
            tFmt = new SimpleDateFormat(fmt);
            mSimpleDateFormatCache.put(fmt, tFmt);
        }
        return tFmt;
    }
    @SuppressLint("SimpleDateFormat")
    public static String timeFormat(long time) {
        return DateFormatUtil.getSimpleDateFormat(TIME_FORMAT_STRING).format(new Date(time));
    }
}
