// Stand-in for DinamicX's log (outside SDK): writes to android.util.Log.
package com.taobao.android.dinamicx.log;

import android.util.Log;

public class DXLog {
    public static void d(String tag, String... msg) {
        Log.d(tag, String.join(" ", msg));
    }

    public static void e(String tag, String... msg) {
        Log.e(tag, String.join(" ", msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void print(String msg) {
        Log.i("DinamicX", String.valueOf(msg));
    }
}
