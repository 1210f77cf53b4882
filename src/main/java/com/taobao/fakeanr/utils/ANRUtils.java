/*
 * Reads marker entries from the app's files directory to answer two switches: whether delaying is
 * on and whether events should be reported. The report helpers turn a receiver, a service
 * connection or an exception into a class name plus a component label. They pass it to
 * FakeAnrMonitor and catch any Throwable, so callers never see a failure.
 */
package com.taobao.fakeanr.utils;

import static com.taobao.fakeanr.common.Common.FAKE_ANR_FILE;
import static com.taobao.fakeanr.common.Common.FAKE_ANR_SAMPLE_FILE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;

import com.taobao.fakeanr.monitor.FakeAnrMonitor;

import java.io.File;

public class ANRUtils {
    /**
     * Checked on every call, so it follows marker changes made by config updates; any error counts
     * as disabled.
     */
    public static boolean needDelay(Context context) {
        try {
            File filesDir = context.getFilesDir();
            File unityFile = new File(filesDir, FAKE_ANR_FILE);
            return unityFile.exists();
        } catch (Throwable ex) {
        }
        return false;
    }

    public static void reportDelayRegister(Context context, BroadcastReceiver ctx, IntentFilter intentFilter) {
        try {
            String.format("className=%s;componentName=%s;message=%s", ctx, "receiver", "");
            if (MonitorUtils.needReportMonitor(context) && ctx != null) {
                FakeAnrMonitor.commit(ctx.getClass().getName(), "receiver", "");
            }
        } catch (Throwable ex) {
        }
    }

    public static void reportDelayService(Context context, Intent intent, ServiceConnection conn) {
        try {
            String.format("className=%s;componentName=%s;message=%s", conn, "service", "");
            if (MonitorUtils.needReportMonitor(context) && conn != null) {
                FakeAnrMonitor.commit(conn.getClass().getName(), "service", "");
            }
        } catch (Throwable ex) {
        }
    }

    public static void reportException(Context context, Class c, Exception e) {
        try {
            String.format("className=%s;componentName=%s;message=%s", c, "exception", e.getMessage());
            // Unlike the other two helpers this one has no null check: a null class or exception
            // throws inside the try, and nothing is reported.
            if (MonitorUtils.needReportMonitor(context)) {
                FakeAnrMonitor.commit(c.getName(), "exception", e.getMessage());
            }
        } catch (Throwable ex) {
        }
    }

    public final static class MonitorUtils {
        /**
         * Once set, it holds the first check's answer, and no code here resets it, so later marker
         * changes are not seen here. It is unsynchronised, so concurrent first calls may each read
         * the file.
         */
        static Boolean needReportMonitor;

        public static boolean needReportMonitor(Context context) {
            try {
                if (needReportMonitor == null) {
                    File filesDir = context.getFilesDir();
                    File file = new File(filesDir, FAKE_ANR_SAMPLE_FILE);
                    needReportMonitor = file.exists();
                }
                if (needReportMonitor != null) {
                    return needReportMonitor;
                }
            } catch (Throwable ex) {}
            return false;
        }
    }
}
