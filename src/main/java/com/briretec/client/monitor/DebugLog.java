/*
 * d looks up the process name and thread id, then discards both.
 */
package com.briretec.client.monitor;

import com.briretec.client.tracelog.TraceLogUtil;

public class DebugLog {

    public static void d(String msg) {
        String processName = TraceLogUtil.processName();
        long threadId = Thread.currentThread().getId();
    }

}
