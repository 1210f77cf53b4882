/*
 * Finds the name of a process by its pid and checks whether the app's processes are running.
 * getProcessName tries three sources in order: the ActivityManager list of running processes, then
 * the first argument in /proc/<pid>/cmdline, then the application's declared process name or
 * package name. It moves to the next source only when the previous one gave an empty name, and
 * returns "unknown" if all three fail. isMainProcess compares the current process name with the
 * package name. isAlive and the no-argument isMainProcess take their context from UtilsContext.
 */
package com.uc.util.base.system;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.uc.util.base.config.UtilsContext;
import com.uc.util.base.io.IoUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ProcessUtil {

  /**
   * 获得当前进程的名字
   *
   * @return 进程名称
   */
  public static String getCurrentProcessName(Context context) {
    int pid = android.os.Process.myPid();
    String processName = getProcessName(context, pid);
    return processName;
  }

  @SuppressWarnings("resource")
  public static String getProcessName(Context context, int pid) {
    String processName = null;

    // Attempt 1: running app process list
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<RunningAppProcessInfo> lRunningAppProcesses = am.getRunningAppProcesses();
    // The null check sits in the loop condition, so a null list skips the search. The first entry
    // with a matching pid wins.
    for (int i = 0; lRunningAppProcesses != null && i < lRunningAppProcesses.size(); i++) {
      RunningAppProcessInfo info = lRunningAppProcesses.get(i);
      if (info != null && info.pid == pid) {
        processName = info.processName;
        break;
      }
    }

    // Attempt 2: read /proc/<pid>/cmdline
    if (TextUtils.isEmpty(processName)) {
      BufferedReader cmdlineReader = null;
      try {
        // cmdline holds NUL-separated arguments. ISO-8859-1 maps every byte to one char, and the
        // NUL cut below keeps only the first argument, so "com.app:push\0arg" becomes
        // "com.app:push".
        cmdlineReader = new BufferedReader(
            new InputStreamReader(new FileInputStream("/proc/" + pid + "/cmdline"), "iso-8859-1"));
        processName = cmdlineReader.readLine();
        int end = processName == null ? -1 : processName.indexOf('\0');
        if (end >= 0) {
          processName = processName.substring(0, end);
        }
      } catch (Throwable ignored) {
        // ignored
      } finally {
        IoUtils.safeClose(cmdlineReader);
      }
    }

    // Attempt 3: return application info
    if (TextUtils.isEmpty(processName)) {
      ApplicationInfo ai = context.getApplicationInfo();
      if (ai != null) {
        // If the declared process name is empty, the package name is used instead.
        processName = TextUtils.isEmpty(ai.processName) ? context.getPackageName() : ai.processName;
      }
    }
    return TextUtils.isEmpty(processName) ? "unknown" : processName;
  }

  /**
   * 活动进程
   */
  public static boolean isAlive(String pkgName) {
    ActivityManager am = (ActivityManager) UtilsContext.getAppContext()
        .getSystemService(Context.ACTIVITY_SERVICE);
    List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
    if (appProcesses != null) {
      for (RunningAppProcessInfo appProcess : appProcesses) {
        if (appProcess != null) {
          String name = appProcess.processName;
          // The match is exact, so a secondary process named like "pkg:remote" does not count as
          // pkgName.
          if (name != null && name.equals(pkgName)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * 获取当前进程是不是主进程
   */
  public static boolean isMainProcess() {
    return isMainProcess(UtilsContext.getAppContext());
  }

  public static boolean isMainProcess(Context ctx) {
    String processName = getCurrentProcessName(ctx);
    // A process whose name has a suffix, or the "unknown" fallback, never equals the package name,
    // so both give false.
    return (processName != null && processName.equals(ctx.getPackageName()));
  }
}
