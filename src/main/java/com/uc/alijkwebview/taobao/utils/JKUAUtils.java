/*
 * Builds a user-agent style version string from the platform name, the app version, the screen
 * resolution and a fixed id, caching it after the first call.
 */
package com.uc.alijkwebview.taobao.utils;

import android.content.Context;
import android.taobao.windvane.config.GlobalConfig;
import android.util.DisplayMetrics;

public class JKUAUtils {

    private static String VERSION_INFO = null;

    public static String getResolution(Context context) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        try {
            // Reads width and height through a wrapper first and falls back to the DisplayMetrics
            // fields on any Throwable; e.g. 1080 by 2340 pixels gives "1080x2340".
            return String.format("%dx%d", com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(dm), com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(dm));
        } catch (Throwable e) {
            return String.format("%dx%d", dm.widthPixels, dm.heightPixels);
        }
    }

    public static String getVersionInfo(Context context) {
        String ttid = "sTTID";
        // Computed once and cached in a static field, e.g. "android_<appVersion>_1080x2340_sTTID";
        // later calls ignore the context.
        return VERSION_INFO == null?(VERSION_INFO = String.format("%s_%s_%s_%s", new Object[]{"android", GlobalConfig.getInstance().getAppVersion(), getResolution(context), ttid})):VERSION_INFO;
    }
}
