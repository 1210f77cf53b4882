// Stand-in for TLog's diagnosis hook (outside log SDK): nothing to diagnose without the log service.
package com.taobao.tlog.adapter;

public class TLogDiagnose {
    private static volatile boolean inited;

    public static void init() {
        inited = true;
    }
}
