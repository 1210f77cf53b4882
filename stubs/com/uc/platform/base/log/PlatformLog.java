// Stand-in for the UC platform log facade (outside SDK): hands each line to the set implementation, else to android.util.Log.
package com.uc.platform.base.log;

import android.util.Log;

public class PlatformLog {
    public interface PlatformLogImp {
        void d(String tag, String msg);
        void i(String tag, String msg);
        void w(String tag, String msg);
        void e(String tag, String msg);
        void v(String tag, String msg);
    }

    private static PlatformLogImp sImp;

    public static void setPlatformLogImp(PlatformLogImp imp) {
        sImp = imp;
    }

    public static void d(String tag, String msg) { if (sImp != null) sImp.d(tag, msg); else Log.d(tag, msg); }
    public static void i(String tag, String msg) { if (sImp != null) sImp.i(tag, msg); else Log.i(tag, msg); }
    public static void w(String tag, String msg) { if (sImp != null) sImp.w(tag, msg); else Log.w(tag, msg); }
    public static void e(String tag, String msg) { if (sImp != null) sImp.e(tag, msg); else Log.e(tag, msg); }
    public static void v(String tag, String msg) { if (sImp != null) sImp.v(tag, msg); else Log.v(tag, msg); }

    public static void printErrStackTrace(String tag, Throwable tr, String msg) {
        e(tag, msg + "\n" + Log.getStackTraceString(tr));
    }

    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    public static void d(String tag, String msg, Object... args) { d(tag, format(msg, args)); }
    public static void i(String tag, String msg, Object... args) { i(tag, format(msg, args)); }
    public static void w(String tag, String msg, Object... args) { w(tag, format(msg, args)); }
    public static void e(String tag, String msg, Object... args) { e(tag, format(msg, args)); }
    public static void v(String tag, String msg, Object... args) { v(tag, format(msg, args)); }

    public static void printErrStackTrace(String tag, Throwable tr, String msg, Object... args) {
        printErrStackTrace(tag, tr, format(msg, args));
    }
}
