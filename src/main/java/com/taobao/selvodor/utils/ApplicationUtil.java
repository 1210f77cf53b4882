/*
 * Reads the app's display label and shuts the app down. killApplication kills at most one service
 * process of this package, finishes the given page, then kills the current process and calls
 * System.exit.
 */
package com.taobao.selvodor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.taobao.selvodor.GlobalConfig;

import java.util.List;

/**
 * 应用相关工具类
 */
public class ApplicationUtil {



    /**
     * Returns the label from the package manager, or an empty string when the label is null or the
     * lookup throws.
     */
    public static String getAppName(Context mContext) {
        try {
            PackageInfo packageInfo = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            CharSequence label = packageInfo.applicationInfo.loadLabel(mContext.getPackageManager());
            if (label != null) {
                return label.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Steps run in this order: service process, then page, then this process. A null Application
     * makes killService throw inside its try block, so it only prints the error and the remaining
     * steps still run.
     */
    public static void killApplication(Activity activity) {
        killService(GlobalConfig.getApplication());
        // 关闭页面
        if (activity != null) {
            // An embedded activity has its parent finished instead of itself.
            Activity parent = activity.getParent();
            if (parent == null) {
                activity.finish();
            } else {
                parent.finish();
            }
        }
        int myPid = android.os.Process.myPid();
        android.os.Process.killProcess(myPid);
        System.exit(0);
    }


    public static void killService(Context context) {
        try {
            String mainProcessName = context.getPackageName();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runServiceList = am.getRunningServices(1000);
            for (ActivityManager.RunningServiceInfo runService : runServiceList) {
                // Only process names of the form package:suffix match, so a service in
                // com.example.app:push matches while the main process does not. The break means at
                // most one such process is killed.
                if (runService.process.startsWith(mainProcessName + ":")) {
                    android.os.Process.killProcess(runService.pid);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
