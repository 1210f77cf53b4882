/*
 * Lazily created singleton that reads the host application's version name through GlobalConfig's
 * application context and caches it in a static field for later calls.
 */
package com.briretec.client.config;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.taobao.selvodor.GlobalConfig;

public class GlobalHelper {

    private static GlobalHelper instance;

    public static GlobalHelper getInstance() {
        if (instance == null) {
            synchronized (GlobalHelper.class) {
                if (instance == null) {
                    instance = new GlobalHelper();
                }
            }
        }
        return instance;
    }

    public void registPageDelegate() {
    }



    private static String sVersion;

    public String getVersionName() {
        // The package manager is queried only while the cached value is null or empty, so a null
        // versionName is looked up again on the next call.
        if (TextUtils.isEmpty(sVersion)) {
            try {
                PackageManager packageManager = GlobalConfig.getApplication().getApplicationContext().getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(GlobalConfig.getApplication().getApplicationContext().getPackageName(), 0);
                sVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // When the app's own package name is not found, "1.0.0" is cached and returned
                // from then on.
                sVersion = "1.0.0";
            }
        }
        return sVersion;
    }



}
