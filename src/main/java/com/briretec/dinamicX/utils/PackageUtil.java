/*
 * Returns the app's version name, looked up through the UtilsContext context and cached in a
 * static field. A failed or empty lookup leaves the field empty, so the next call looks it up
 * again.
 */
package com.briretec.dinamicX.utils;

import android.text.TextUtils;

public class PackageUtil {


    private static final String TAG = "PackageUtil";
    private static String versionName;

    public static String getVersionName() {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        try {
            versionName =
                    UtilsContext.getContext().getPackageManager().getPackageInfo(UtilsContext.getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            AHDxLog.e(TAG, e.getMessage());
        }
        return versionName;
    }


}
