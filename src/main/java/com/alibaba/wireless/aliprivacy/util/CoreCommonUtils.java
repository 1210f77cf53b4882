/*
 * Static helpers for the privacy core: a thread factory that names threads and sets their daemon
 * flag, a check that some activity can handle an intent, a test for a debuggable package, and a
 * null check that also logs. The methods share no state apart from the log tag.
 */
package com.alibaba.wireless.aliprivacy.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alibaba.wireless.aliprivacy.ApLog;
import com.alibaba.wireless.aliprivacy.router.common.Environment;

import java.util.concurrent.ThreadFactory;

public class CoreCommonUtils {

  private static final String TAG = "CoreCommonUtils";

  /**
   * Every thread this factory makes gets the same name, so threads from one factory can't be told
   * apart by name.
   */
  public static ThreadFactory getThreadFactory(final String name, final boolean isDaemon) {
    return new ThreadFactory() {
      @Override
      public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(isDaemon);
        return thread;
      }
    };
  }

  public static boolean hasIntent(Intent intent) {
    // Gives false when the app context or the intent is null; otherwise true only if at least one
    // activity matches under MATCH_DEFAULT_ONLY.
    return (Environment.getAppContext() != null && intent != null && Environment.getAppContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
  }

  public static boolean isDebug(Context context) {
    if (context == null) {
      return false;
    }
    // Any lookup failure, such as the package not being found, is printed and reported as not
    // debuggable.
    try {
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
      return ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * log if null
   */
  public static boolean isNull(Object object, String msg) {
    if (object == null) {
      ApLog.d(TAG, msg);
    }
    return object == null;
  }
}
