/*
 * Reports a web page's permission calls as an AHMonitor statistic in the SECURITY/permission
 * group, with the number of seconds since the hosting activity started. onPageStart records a
 * start time under the activity's hashCode string, onPageDestroy removes it, and
 * reportCallPermission reads it. Each report also writes a log entry holding the full URL.
 */
package com.uc.alijkwebview.taobao.utils;

import android.app.Activity;
import android.taobao.windvane.webview.IWVWebView;
import android.text.TextUtils;

import com.briretec.client.monitor.AHMLog;
import com.briretec.client.monitor.AHMStat;
import com.briretec.client.monitor.AHMonitor;
import com.uc.alijkwebview.wireless.webview.config.JKUrlUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WebReqPermissionMonitorUtil {
    private static final String BIZ_DOMAIN = "permission";
    private static final String DOMAIN = "SECURITY";
    private static final String KEY_COST = "cost";
    private static final String KEY_ENV = "env";
    private static final String KEY_PATH = "path";
    private static final String KEY_PERMISSION = "permission";
    /**
     * Static map shared by all pages, from activity hashCode string to start time in milliseconds.
     * An entry stays until onPageDestroy removes it, so each onPageStart needs a matching
     * onPageDestroy.
     */
    public static Map<String, Long> sPagesStartTime = new HashMap<>();

    static {
        // Registers the metric once, when the class loads. Cost is the measure, and env,
        // permission and path are the dimensions filled in by reportCallPermission.
        AHMonitor.register(DOMAIN, BIZ_DOMAIN, Arrays.asList(KEY_COST),
                Arrays.asList(KEY_ENV, KEY_PERMISSION, KEY_PATH));
    }

    public static void onPageDestroy(Activity activity) {
        sPagesStartTime.remove(String.valueOf(activity.hashCode()));
    }

    public static void onPageStart(Activity activity) {
        sPagesStartTime.put(String.valueOf(activity.hashCode()), System.currentTimeMillis());
    }

    public static void reportCallPermission(IWVWebView window, String key) {
        if (window != null && !TextUtils.isEmpty(window.getUrl())) {
            // The web view's context is cast to Activity. Nothing is reported when the window or
            // its URL is missing.
            reportCallPermission((Activity) window.getContext(), key, window.getUrl());
        }
    }

    public static void reportCallPermission(Activity activity, String key, String url) {
        Long start = 0L;
        if (activity != null) {
            start = sPagesStartTime.get(String.valueOf(activity.hashCode()));
        }

        AHMStat stat = new AHMStat(DOMAIN, BIZ_DOMAIN);
        // Cost is counted in whole seconds by integer division, so 12,900 ms gives "12". With no
        // recorded start (a null activity, or no prior onPageStart), cost is the fixed value
        // "99999".
        if (start != null && start > 0L) {
            stat.addMeasureValue(KEY_COST, String.valueOf((System.currentTimeMillis() - start) / 1000));
        } else {
            stat.addMeasureValue(KEY_COST, "99999");
        }
        stat.addDimensionValue(KEY_PATH, JKUrlUtils.getUrlWithoutQuery(url));
        stat.addDimensionValue(KEY_PERMISSION, key);
        stat.addDimensionValue(KEY_ENV, "web");

        AHMonitor.commitStat(stat);
        AHMLog log = new AHMLog(DOMAIN, BIZ_DOMAIN, "callPermission", "");
        log.setInfo(url);
        AHMonitor.log(log);
    }
}
