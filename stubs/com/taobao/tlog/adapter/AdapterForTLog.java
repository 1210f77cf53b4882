// Stand-in for TLog's adapter (outside logging SDK): writes to android.util.Log.
package com.taobao.tlog.adapter;

import android.util.Log;

/**
 * Lines go only to logcat; TLog's own log files receive none of them.
 */
public class AdapterForTLog {
    public static void logv(String tag, String msg) { Log.v(tag, msg); }
    public static void logd(String tag, String msg) { Log.d(tag, msg); }
    public static void logi(String tag, String msg) { Log.i(tag, msg); }
    public static void logw(String tag, String msg) { Log.w(tag, msg); }
    public static void loge(String tag, String msg) { Log.e(tag, msg); }
    public static void logw(String tag, String msg, Throwable tr) { Log.w(tag, msg, tr); }
    public static void loge(String tag, String msg, Throwable tr) { Log.e(tag, msg, tr); }
}
