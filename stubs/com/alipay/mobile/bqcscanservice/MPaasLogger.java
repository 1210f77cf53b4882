// Stand-in for mPaaS scan's logger (a device's camera scan service, not rebuilt): writes to logcat, or to the
// logger the app sets.
package com.alipay.mobile.bqcscanservice;

import android.util.Log;

public class MPaasLogger {
    public interface BqcLogger {
        boolean checkStringBuilderValid(StringBuilder sb);

        StringBuilder getLocalStringBuilder();

        boolean isDebuggable();

        void d(String tag, StringBuilder sb);

        void e(String tag, StringBuilder sb);

        void e(String tag, StringBuilder sb, Throwable t);

        void i(String tag, StringBuilder sb);

        void v(String tag, StringBuilder sb);

        void w(String tag, StringBuilder sb);
    }

    private static String join(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) sb.append(p);
        return sb.toString();
    }

    public static void d(String tag, String[] parts) {
        Log.d(tag, join(parts));
    }

    public static void e(String tag, String[] parts) {
        Log.e(tag, join(parts));
    }
}
