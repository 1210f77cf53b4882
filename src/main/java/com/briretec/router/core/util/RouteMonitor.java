/*
 * Sends route outcomes to monitoring: success and failure alarms via AHMonitor, log records via
 * AHMLog, user-track failure events and debug toasts. Alarms and logs share the BASE domain and
 * the ROUTER business domain, and records are enriched with activity names from PageStack. Every
 * method is static.
 */
package com.briretec.router.core.util;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.client.global.PageStack;
import com.briretec.client.monitor.AHMAlarm;
import com.briretec.client.monitor.AHMLog;
import com.briretec.client.monitor.AHMonitor;
import com.briretec.client.usertrack.UserTrackHelper;
import com.briretec.router.core.AHUri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路由相关的监控功能
 */
public class RouteMonitor {
    private static final String TAG = "RouteMonitor";
    private static final String BIZ_DOMAIN = "ROUTER";
    private static final String DOMAIN = "BASE";
    public static final String ACTION_OPEN = "OPEN";
    public static final String ACTION_SUCCESS = "SUCCESS";
    public static final String ACTION_FAILED = "FAILED";

    private RouteMonitor() {
        throw new UnsupportedOperationException("cannot be instantiated!");
    }

    /**
     * 提交成功事件
     */
    public static void commitSuccess() {
        AHMAlarm alarm = new AHMAlarm(DOMAIN, BIZ_DOMAIN);
        AHMonitor.commitSuccess(alarm);
    }

    /**
     * 提交失败事件
     *
     * @param uri    路由中的url
     * @param errMsg 错误信息
     */
    public static void commitFail(String uri, String errMsg) {
        commitFail(uri, errMsg, null);
    }

    /**
     * 提交失败事件
     *
     * @param uri        路由中的url
     * @param errMsg     错误信息
     * @param extensions 业务自定义扩展字段
     */
    public static void commitFail(String uri, String errMsg, Map<String, String> extensions) {
        AHMAlarm alarm = new AHMAlarm(DOMAIN, BIZ_DOMAIN, uri, errMsg);
        // A null or empty caller map is skipped. Caller extensions are applied first, and the
        // activity, uri and errorMsg entries are added after them.
        if (extensions != null && !extensions.isEmpty()) {
            alarm.setExtensions(extensions);
        }
        Activity topActivity = PageStack.getInstance().getTopActivity();
        if (topActivity != null) {
            alarm.addExtension("activity", topActivity.getClass().getSimpleName());
        }
        alarm.addExtension("uri", uri);
        alarm.addExtension("errorMsg", errMsg);
        AHMonitor.commitFail(alarm);
    }

    /**
     * 输入日志
     */
    public static void log(String action, String result, @NonNull AHUri uri) {
        // The origin URL is logged both as the record's uri and as the url extension, alongside
        // scheme and path, and the message is left empty.
        String finalUrl = uri.getOriginUrl();
        Map<String, String> extensions = new HashMap<>();
        extensions.put("url", finalUrl);
        extensions.put("scheme", uri.getScheme());
        extensions.put("urlPath", uri.getPath());
        log(action, result, finalUrl, "", extensions);
    }

    public static void log(String action, String result, String uri, String msg) {
        log(action, result, uri, msg, null);
    }

    public static void log(String action, String result, String uri, String msg, Map<String, String> extensions) {
        RouteLog.i(TAG, "action: " + action + ", result: " + result + ", uri: " + uri + ", msg: " + msg);
        AHMLog log = new AHMLog(DOMAIN, BIZ_DOMAIN, action, result, msg, null,
                uri, getActivitySimpleNames(), extensions);
        AHMonitor.log(log);
    }

    @Nullable
    private static String getActivitySimpleNames() {
        List<Activity> activityStack = PageStack.getInstance().getActivityStack();
        // Returns null for an empty stack so the record carries no page info. Otherwise it joins
        // class simple names with ">>" in list order, so [MainActivity, DetailActivity] gives
        // "MainActivity>>DetailActivity".
        if (activityStack.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < activityStack.size(); i++) {
            sb.append(activityStack.get(i).getClass().getSimpleName());
            if (i < activityStack.size() - 1) {
                sb.append(">>");
            }
        }
        return sb.toString();
    }

    /**
     * url有问题或路由open失败了，弹窗提醒
     */
    public static void toastOpenFailedOrUrlIllegal(String uri, String msg) {
        // Appears only when RouteDebugToast's debug check passes. The message and URL follow the
        // fixed prompt, separated by blank lines.
        RouteDebugToast.showLong("url有问题，请找路由同学协助解决！" + ("\n\n" + msg + "：\n\n" + uri));
    }

    /**
     * url有问题或路由open失败了，打UT
     */
    public static void utOpenFailedOrUrlIllegal(String uri, String msg) {
        HashMap<String, String> args = new HashMap<>();
        // The URL and message are UTF-8 encoded via RouteUtil, and a null page stack is sent as an
        // empty string. The spm-cnt, logkey and ev_ct values are the same for every failure event.
        args.put("uri", RouteUtil.safeEncodeUTF8(uri));
        args.put("errorMsg", RouteUtil.safeEncodeUTF8(msg));
        String activitySimpleNames = getActivitySimpleNames();
        args.put("pageInfo", activitySimpleNames == null ? "" : activitySimpleNames);

        args.put("spm-cnt", "alihospital_app.router.openuri.failed");
        args.put("logkey", "failed");
        args.put("ev_ct", "statistics");
        UserTrackHelper.custom("router", "failed", null, null, args);
    }
}
