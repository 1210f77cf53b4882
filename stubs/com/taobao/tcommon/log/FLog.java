// Stand-in for the image SDK's log (outside SDK): formats each message and hands it to the sink set, else to android.util.Log.
package com.taobao.tcommon.log;

import android.util.Log;

public class FLog {
    private static FormatLog sFormatLog;

    public static void setFormatLog(FormatLog formatLog) {
        sFormatLog = formatLog;
    }

    private static void print(int priority, String tag, String format, Object... args) {
        String message = args == null || args.length == 0 ? format : String.format(format, args);
        if (sFormatLog != null) {
            sFormatLog.log(priority, tag, message);
        } else {
            Log.println(priority, tag, message);
        }
    }

    public static void w(String tag, String format, Object... args) {
        print(Log.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        print(Log.ERROR, tag, format, args);
    }

    public static void e(int module, String tag, String message) {
        print(Log.ERROR, tag, "%s", message);
    }
}
