// Stand-in for TLog (outside logging SDK): writes to android.util.Log.
package com.taobao.tao.log;

import android.util.Log;

/**
 * Each call goes straight to logcat, with module and message joined by a space; nothing reaches a
 * TLog file.
 */
public class TLog {
    public static void logd(String tag, String module, String msg) { Log.d(tag, module + " " + msg); }
    public static void logi(String tag, String module, String msg) { Log.i(tag, module + " " + msg); }
    public static void logv(String tag, String module, String msg) { Log.v(tag, module + " " + msg); }
    public static void logw(String tag, String module, String msg) { Log.w(tag, module + " " + msg); }
    public static void loge(String tag, String module, String msg) { Log.e(tag, module + " " + msg); }
    public static void logd(String module, String msg) { Log.d(module, msg); }
    public static void logi(String module, String msg) { Log.i(module, msg); }
    public static void logw(String module, String msg) { Log.w(module, msg); }
    public static void loge(String module, String msg) { Log.e(module, msg); }
}
