// Stand-in for WindVane's log (outside web container SDK): writes to android.util.Log.
package android.taobao.windvane.util;

import android.util.Log;

public class TaoLog {
    private static boolean logOn = true;

    public static void setLogSwitcher(boolean on) {
        logOn = on;
    }

    public static void d(String tag, String msg) { if (logOn) Log.d(tag, msg); }
    public static void i(String tag, String msg) { if (logOn) Log.i(tag, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
    public static void v(String tag, String msg) { if (logOn) Log.v(tag, msg); }
}
