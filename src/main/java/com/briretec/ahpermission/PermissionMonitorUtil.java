/*
 * Sends permission events to AHMonitor under the fixed "BASE"/"permission" domain pair. Success
 * and failure counts go through an AHMAlarm with optional extensions. Log entries have the current
 * activity stack appended to their message.
 */
package com.briretec.ahpermission;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.briretec.client.global.PageStack;
import com.briretec.client.monitor.AHMAlarm;
import com.briretec.client.monitor.AHMLog;
import com.briretec.client.monitor.AHMonitor;

import java.util.List;
import java.util.Map;

/**
 * Permission Monitor Util class
 */
public class PermissionMonitorUtil {

    private static final String DOMAIN = "BASE";

    private static final String BIZ_DOMAIN = "permission";

    private PermissionMonitorUtil() {}

    public static void commitSuccess(Map<String, String> extensionParams) {
        AHMAlarm ahmAlarm = new AHMAlarm(DOMAIN, BIZ_DOMAIN);
        // An empty or null map is skipped, so the alarm carries no extensions.
        if (extensionParams != null && !extensionParams.isEmpty()) ahmAlarm.setExtensions(extensionParams);
        AHMonitor.commitSuccess(ahmAlarm);
    }

    public static void commitFail(Map<String, String> extensionParams) {
        AHMAlarm ahmAlarm = new AHMAlarm(DOMAIN, BIZ_DOMAIN);
        if (extensionParams != null && !extensionParams.isEmpty()) ahmAlarm.setExtensions(extensionParams);
        AHMonitor.commitFail(ahmAlarm);
    }

    public static void log(String behaviorId, String status, String msg, Map<String, String> extensionParams) {
        // If msg is null, string concatenation turns it into "null". An empty stack appends "null"
        // as well.
        msg += "; ActivityStack: " + getActivitySimpleNames();
        AHMonitor.log(new AHMLog(DOMAIN, BIZ_DOMAIN, behaviorId, status, msg, null,
                null, null, extensionParams));
    }

    public static void log(String behaviorId, String status, String msg) {
        PermissionMonitorUtil.log(behaviorId, status, msg, null);
    }

    @Nullable
    private static String getActivitySimpleNames() {
        List<Activity> activityStack = PageStack.getInstance().getActivityStack();
        if (activityStack.isEmpty()) {
            return null;
        }

        StringBuilder activityNames = new StringBuilder();
        // Walks the stack from its last element to its first; a stack of [A, B, C] gives
        // "C<<B<<A".
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            activityNames.append(activity.getClass().getSimpleName());
            if (i > 0) {
                activityNames.append("<<");
            }
        }
        return activityNames.toString();
    }
}
