/*
 * Holds the same app-label and shutdown helpers as ApplicationUtil and adds a check of the running
 * package name. killApplication kills one service process of this package, closes the page, then
 * ends the current process and calls System.exit.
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
public class ApplicationUtils {
    /**
     * True only when the package name is exactly "com.briretec.llm.assistant"; any other package,
     * including variants of that name, gives false.
     */
    public  static boolean isAliDoctor(){
        // GlobalConfig.getApplication() is dereferenced directly, so this needs the Application to
        // be set before it is called.
        String packageName = GlobalConfig.getApplication().getPackageName();
        return "com.briretec.llm.assistant".equals(packageName);
    }


    /**
     * Returns the label loaded through the package manager; an empty string means the label was
     * null or the lookup threw.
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
     * Service process first, then the page, then the own process. Any exception in killService is
     * caught inside it, so the page is still finished and the process still killed.
     */
    public static void killApplication(Activity activity) {
        killService(GlobalConfig.getApplication());
        // 关闭页面
        if (activity != null) {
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
            // getRunningServices lists at most 1000 entries. Since Android 8.0 it reports only the
            // caller's own services, which is all this loop looks for.
            List<ActivityManager.RunningServiceInfo> runServiceList = am.getRunningServices(1000);
            for (ActivityManager.RunningServiceInfo runService : runServiceList) {
                // Matches a name such as com.example.app:push but not the bare package name of the
                // main process. The break stops after the first match, so at most one process is
                // killed.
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
