/*
 * Reads the app's version name and compares dotted version strings number by number, segment by
 * segment, rather than as text.
 */
package com.briretec.dinamicX.utils;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.android.dinamicx.expression.DXNumberUtil;

public class AHDxUtils {
    private static final String TAG = "AHDxUtils";

    private AHDxUtils() {

    }

    /**
     * Returns "" when the package lookup throws; the error is logged and not rethrown.
     */
    public static String getAppVersionName(Context context) {
        String appVerName = "";
        try {
            appVerName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            AHDxLog.e(TAG, "getAppVersionName error: " + e.getMessage());
        }
        return appVerName;
    }

    /**
     * Returns 1 when appVersion is newer, -1 when it is older and 0 when they are equal. An empty
     * or null string ranks below any non-empty one, and two empty ones are equal.
     */
    public static int compareAppVersion(String appVersion, String version) {
        if (TextUtils.isEmpty(appVersion) && TextUtils.isEmpty(version)) {
            //Equal (0) when both are empty
            return 0;
        }
        if (TextUtils.isEmpty(appVersion)) {
            //Less (-1) when app version is empty
            return -1;
        }
        if (TextUtils.isEmpty(version)) {
            //Greater (1) when the other version is empty
            return 1;
        }
        if (TextUtils.equals(appVersion, version)) {
            return 0;
        }

        // String.split takes a regex, so the dot must be escaped; an unescaped "." would match
        // every character and leave no segments.
        String[] appArr = appVersion.split("\\.");
        String[] versionArr = version.split("\\.");

        int i = 0;
        // Runs until the longer array is used up, and a missing segment counts as 0, so "1.2"
        // equals "1.2.0". For "1.10" against "1.9", the first segments are 1 and 1, then 10 > 9
        // returns 1, where a plain string comparison would say the opposite.
        while (i < appArr.length || i < versionArr.length) {
            int appInt = 0;
            int versionInt = 0;
            if (i < appArr.length) {
                appInt = DXNumberUtil.parseInt(appArr[i]);
            }
            if (i < versionArr.length) {
                versionInt = DXNumberUtil.parseInt(versionArr[i]);
            }

            if (appInt > versionInt) {
                return 1;
            } else if (appInt < versionInt) {
                return -1;
            } else {
                i++;
            }
        }
        return 0;
    }

}
