// Stand-in for the AliPrivacy SDK's log (outside privacy SDK): writes to android.util.Log when enabled.
package com.alibaba.wireless.aliprivacy;

import android.util.Log;

public class ApLog {
    private static volatile boolean enable;

    public static void setEnable(boolean on) {
        enable = on;
    }

    public static void d(String tag, String msg) {
        if (enable) {
            Log.d("AliPrivacy." + tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e("AliPrivacy." + tag, String.valueOf(msg));
    }
}
