/*
 * Finds a process name by pid. It tries the running app processes list first, then
 * /proc/<pid>/cmdline, then the application info. It returns unknown when all three yield nothing.
 */
package com.briretec.location.log;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

class ProcessUtil {

    public static String getCurrentProcessName(Context context) {
        // Stays the literal string null if the lookup throws.
        String processName = "null";
        try {
            processName = getProcessName(context, android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // ActivityManager.getRunningAppProcesses()来获得正在运行的进程
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        String processName = null;

        for (int index = 0; processes != null && index < processes.size(); ++index) {
            ActivityManager.RunningAppProcessInfo info = processes.get(index);
            if (info != null && info.pid == pid) {
                processName = info.processName;
                break;
            }
        }

        if (TextUtils.isEmpty(processName)) {
            BufferedReader reader = null;

            try {
                // ISO-8859-1 maps each byte to one char, so decoding cannot fail on arbitrary
                // bytes.
                reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/cmdline"), "iso-8859-1"));
                processName = reader.readLine();
                // cmdline holds NUL-separated arguments; keeping the text before the first NUL
                // gives the first argument, e.g. app:push\0x becomes app:push.
                int end = processName == null ? -1 : processName.indexOf('\0');
                if (end >= 0) {
                    processName = processName.substring(0, end);
                }
            } catch (Throwable ignored) {

            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        if (TextUtils.isEmpty(processName)) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                // Falls back to the package name when the application declares no process name.
                processName = TextUtils.isEmpty(applicationInfo.processName) ? context.getPackageName() : applicationInfo.processName;
            }
        }

        return TextUtils.isEmpty(processName) ? "unknown" : processName;
    }
}
