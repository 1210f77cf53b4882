/*
 * Writes info and error lines under the fixed "AHRouter" tag, only in GlobalConfig's debug mode.
 * The caller's tag is prefixed to the message, so i("X", "y") logs "X: y".
 */
package com.briretec.router.core.util;

import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;

/**
 * 路由模块日志打印工具
 */
public class RouteLog {
    private static final String LOG = "AHRouter";

    public static void i(String tag, String msg) {
        if (GlobalConfig.isDebug()) {
            AHLog.Logi(LOG, tag + ": " + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (GlobalConfig.isDebug()) {
            AHLog.Loge(LOG, tag + ": " + msg);
        }
    }
}
