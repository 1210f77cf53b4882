/*
 * Finds the name of the current process and compares it with a given name, caching the first
 * non-empty result. On API 28 and above it uses Application.getProcessName; below that it calls
 * ActivityThread.currentProcessName through reflection. If neither gives a name, getProcessName
 * reads /proc/<pid>/cmdline, then searches the running app processes for this pid, and finally
 * falls back to the application info's process name or the package name. isInMainProcess treats
 * the package name as the main process's name.
 */
package com.briretec.client.system;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

public final class ProcessUtil {
    /**
     * Set once it is non-empty and never reset; an empty result is not kept, so the next call
     * tries again.
     */
    private static String sCurrentProcessName;

    public static String getCurrProcessName(Context context) {
        if (!TextUtils.isEmpty(sCurrentProcessName)) {
            return sCurrentProcessName;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            sCurrentProcessName =  Application.getProcessName();
        } else {
            sCurrentProcessName = getCurrentProcessNameByActivityThread();
        }
        if (TextUtils.isEmpty(sCurrentProcessName)) {
            sCurrentProcessName = getProcessName(context, Process.myPid());
        }
        return sCurrentProcessName;
    }

    /**
     * Reflects on a hidden static method; any failure, or a result that is not a String, returns
     * null.
     */
    private static String getCurrentProcessNameByActivityThread(){
        String processName = null;
        try {
            @SuppressLint("PrivateApi") final Method declaredMethod = Class.forName(
                    "android.app.ActivityThread", false, Application.class.getClassLoader())
                    .getDeclaredMethod("currentProcessName", new Class[0]);
            declaredMethod.setAccessible(true);
            final Object result = declaredMethod.invoke(null, new Object[0]);
            if (result instanceof String) {
                processName = (String) result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

    private static String getProcessName(Context context, int pID) {
        String processName = null;
        BufferedReader bufferedReader = null;

        try {
            // cmdline holds the arguments separated by NUL bytes; ISO-8859-1 maps each byte to
            // exactly one char.
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pID + "/cmdline"), "iso-8859-1"));
            processName = bufferedReader.readLine();
            // readLine stops only at a newline, so the NUL padding is cut here: "com.app:push\0\0"
            // becomes "com.app:push".
            if (null != processName && processName.indexOf('\0') >= 0) {
                processName = processName.substring(0, processName.indexOf('\0'));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (null != bufferedReader) {
                    bufferedReader.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // Second fallback: the running process whose pid matches this one.
        if (TextUtils.isEmpty(processName)) {
            ActivityManager manager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
            if (null != processInfoList) {
                for (int i = 0; i < processInfoList.size(); i++) {
                    ActivityManager.RunningAppProcessInfo appProcess = processInfoList.get(i);
                    if (null != appProcess) {
                        if (appProcess.pid == pID) {
                            processName = appProcess.processName;
                            break;
                        }
                    }
                }
            }
        }

        // Last fallback, which yields a non-empty name whenever application info is available.
        if (TextUtils.isEmpty(processName)) {
            ApplicationInfo applicationInfo = null;
            applicationInfo = context.getApplicationInfo();
            if (null != applicationInfo) {
                processName = TextUtils.isEmpty(applicationInfo.processName) ? context.getPackageName() : applicationInfo.processName;
            }
        }
        return processName;
    }

    public static boolean isInMainProcess(Context context) {
        return isInProcess(context, context.getPackageName());
    }

    /**
     * The comparison ignores case, and a null name gives false; name "com.app" against current
     * process "com.app:push" gives false.
     */
    public static boolean isInProcess(Context context, String processName) {
        String currProcessName = getCurrProcessName(context);
        return (null != processName && processName.equalsIgnoreCase(currProcessName));
    }

}
