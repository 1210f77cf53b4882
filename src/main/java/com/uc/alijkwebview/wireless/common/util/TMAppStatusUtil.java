/*
 * Reports whether a package with a given name is installed by scanning the full installed package
 * list on every call. The list comes from a static getInstalledPackages wrapper that takes the
 * context's package manager.
 */
package com.uc.alijkwebview.wireless.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alibaba.wireless.security.aopsdk.replace.android.content.pm.PackageManager;

import java.util.List;

public final class TMAppStatusUtil {
    /**
     * Lists all installed packages on each call and compares names ignoring case. A null packageName
     * never matches.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        List<PackageInfo> installedPackages;
        try {
            installedPackages = PackageManager.getInstalledPackages(context.getPackageManager(), 0);
        } catch (Throwable e) {
            return false;
        }
        for (int i = 0; i < installedPackages.size(); i++) {
            if (installedPackages.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }
}
