/*
 * Sends scan monitoring records through the AHMonitor client under a fixed domain and business
 * domain. log appends the current activity stack to the message before building an AHMLog.
 * commitFail and commitSuccess each build an AHMAlarm that carries optional extension fields.
 */
package com.briretec.scan.util;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.briretec.client.global.PageStack;
import com.briretec.client.monitor.AHMAlarm;
import com.briretec.client.monitor.AHMLog;
import com.briretec.client.monitor.AHMonitor;

import java.util.List;
import java.util.Map;

/**
 * 扫码监控
 */

public class ScanMonitorUtil {

    private static final String DOMAIN = "BASE";
    private static final String BIZ_DOMAIN = "scan";

    private ScanMonitorUtil() {
    }

    public static void log(String tag, String event, String msg) {
        log(tag, event, msg, null);
    }

    public static void log(String tag, String event, String msg, Map<String, String> extra) {
        // When the stack is empty the helper returns null, and string concatenation then appends
        // the text "null".
        msg += "; ActivityStack: " + getActivitySimpleNames();
        AHMLog log = new AHMLog(DOMAIN, BIZ_DOMAIN, tag, event, msg, null, null, null, extra);
        AHMonitor.log(log);
    }

    public static void commitFail(Map<String, String> extensions) {
        AHMAlarm mAlarm = new AHMAlarm(DOMAIN, BIZ_DOMAIN);
        // Extensions are attached only when the map is non-null and non-empty, so an empty map is
        // treated the same as null.
        if (null != extensions && !extensions.isEmpty()) {
            mAlarm.setExtensions(extensions);
        }
        AHMonitor.commitFail(mAlarm);
    }

    public static void commitSuccess(Map<String, String> extensions) {
        AHMAlarm mAlarm = new AHMAlarm(DOMAIN, BIZ_DOMAIN);
        if (null != extensions && !extensions.isEmpty()) {
            mAlarm.setExtensions(extensions);
        }
        AHMonitor.commitSuccess(mAlarm);
    }

    @Nullable
    private static String getActivitySimpleNames() {
        // Reverse the page stack to the log string
        List<Activity> activityList = PageStack.getInstance().getActivityStack();
        if (activityList.isEmpty()) {
            return null;
        }
        StringBuilder buff = new StringBuilder();
        // Iterates from the last index down, so a stack list [Main, Scan] becomes "Scan<<Main".
        // The separator is skipped after index 0, so no trailing "<<" appears.
        for (int idx = activityList.size() - 1; idx >= 0; idx--) {
            buff.append(activityList.get(idx).getClass().getSimpleName());
            if (idx > 0) {
                buff.append("<<");
            }
        }
        return buff.toString();
    }

}
