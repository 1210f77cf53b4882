/*
 * Forwards each call to the android.util.Log method of the same level, passing the tag and message
 * unchanged.
 */
package com.uc.common.util.log;

import android.util.Log;

/** Log facade over android.util.Log. */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * The throwable's stack trace is logged after the message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
