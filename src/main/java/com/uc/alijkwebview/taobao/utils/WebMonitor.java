/*
 * Wraps the AHMonitor reporting calls under the fixed "WEB" domain. Each shorter commitFail or log
 * overload fills its missing arguments with null and passes on to the longest overload of the same
 * name, so one method builds each failure alarm and one builds each log entry. Every failure is
 * both committed as an alarm and written as a log entry. That log uses the point "commitFail", and
 * the caller's point and error move into the two info slots.
 */
package com.uc.alijkwebview.taobao.utils;

import androidx.annotation.Nullable;

import com.briretec.client.monitor.AHMAlarm;
import com.briretec.client.monitor.AHMLog;
import com.briretec.client.monitor.AHMonitor;

import java.util.Map;

/**
 * 埋点
 */
public class WebMonitor {

    private static final String DOMAIN = "WEB";

    /**
     * The class has only static methods, so the private constructor keeps it from being
     * instantiated.
     */
    private WebMonitor() {
    }

    public static void commitFail(String module, String point) {
        commitFail(module, point, null);
    }

    public static void commitSuccess(String module) {
        AHMonitor.commitSuccess(new AHMAlarm(DOMAIN, module));
    }

    public static void log(String module, String point, @Nullable String info) {
        log(module, point, null, info);
    }

    public static void commitFail(String module, String point, String error) {
        commitFail(module, point, error, null);
    }

    public static void log(String module, String point, @Nullable Map<String, String> extensions) {
        log(module, point, null, null, extensions);
    }

    public static void commitFail(String module, String point, String error, @Nullable Map<String, String> extensions) {
        AHMAlarm alarm = new AHMAlarm(DOMAIN, module, point, error);
        // Extensions are attached only when the map is non-empty. A null or empty map leaves the
        // alarm without extensions.
        if (extensions != null && !extensions.isEmpty()) {
            alarm.setExtensions(extensions);
        }
        AHMonitor.commitFail(alarm);
        log(module, "commitFail", point, error, extensions);
    }

    /**
     * 日志
     */
    public static void log(String module, String point, String info, @Nullable String info2) {
        log(module, point, info, info2, null);
    }

    /**
     * 日志
     */
    public static void log(String module, String point, String info, @Nullable String info2,
                           @Nullable Map<String, String> extensions) {
        AHMLog log = new AHMLog(DOMAIN, module, point, info, info2, null, null, null, extensions);
        AHMonitor.log(log);
    }
}
