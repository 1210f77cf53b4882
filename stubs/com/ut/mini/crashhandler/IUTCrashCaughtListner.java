// Stand-in for UT's crash listener (outside SDK): extra fields for a crash report.
package com.ut.mini.crashhandler;

import java.util.Map;

public interface IUTCrashCaughtListner {
    Map<String, Object> onCrashCaught(Thread thread, Throwable throwable);
}
