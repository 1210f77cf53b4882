/*
 * Routes Tinker's logging to PlatformLog. Error, warning and stack-trace messages are also sent to
 * PatchMonitor under the label "Loge", while debug, info and verbose messages go only to
 * PlatformLog.
 */
package com.uc.tinker.upgrade.util;

import com.tencent.tinker.lib.util.TinkerLog;
import com.uc.platform.base.log.PlatformLog;
import com.uc.tinker.upgrade.monitor.PatchMonitor;

import java.util.Arrays;

public class LocalTinkerLogImp implements TinkerLog.TinkerLogImp {

    @Override
    public void d(String tag, String msg, Object... objects) {
        PlatformLog.d(tag, msg, objects);
    }

    @Override
    public void e(String tag, String msg, Object... objects) {
        PlatformLog.e(tag, msg, objects);
        // The arguments are appended unformatted: msg "code %d" with objects {3} reaches
        // PatchMonitor as "code %d|[3]".
        PatchMonitor.log("Loge", tag, "", msg + "|" + Arrays.toString(objects));
    }

    @Override
    public void i(String tag, String msg, Object... objects) {
        PlatformLog.i(tag, msg, objects);
    }

    @Override
    public void printErrStackTrace(String tag, Throwable e, String format, Object... objects) {
        PlatformLog.printErrStackTrace(tag, e, format, objects);
        // With a null throwable an empty string is sent; otherwise the exception message is joined
        // with the arguments, and the format string is left out.
        PatchMonitor.log("Loge", tag, "", (e == null ? "" : e.getMessage() + "|" + Arrays.toString(objects)));
    }

    @Override
    public void v(String tag, String msg, Object... objects) {
        PlatformLog.v(tag, msg, objects);
    }

    @Override
    public void w(String tag, String msg, Object... objects) {
        PlatformLog.w(tag, msg, objects);
        PatchMonitor.log("Loge", tag, "", msg + "|" + Arrays.toString(objects));
    }
}
