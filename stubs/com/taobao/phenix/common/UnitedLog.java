// Stand-in for Phenix's log (outside SDK): through FLog.
package com.taobao.phenix.common;

import com.taobao.tcommon.log.FLog;

public class UnitedLog {
    public static void i(String tag, String format, Object... args) {
        FLog.w(tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        FLog.e(tag, format, args);
    }
}
