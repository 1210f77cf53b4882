/*
 * Routes posted tasks to the adapter's thread handler when one is set, otherwise to a shared
 * DefaultThreadHandler. The choice is made again on every post call.
 */
package com.taobao.pha.core.concurrent;

import androidx.annotation.NonNull;

import com.taobao.pha.core.PHASDK;
import com.taobao.pha.core.utils.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class ThreadManager {

  @NonNull
  private static IThreadHandler getThreadHandler() {
    if (PHASDK.adapter() == null || PHASDK.adapter().getThreadHandler() == null) {
      return DefaultThreadHandlerHolder.INSTANCE;
    }
    return PHASDK.adapter().getThreadHandler();
  }

  private static final String TAG = ThreadManager.class.getName();

  public static Future<?> post(@NonNull Runnable runnable) {
    return getThreadHandler().post(runnable);
  }

  public static <T> Future<T> post(@NonNull Callable<T> runnable) {
    return getThreadHandler().post(runnable);
  }

  /**
   * The JVM runs this static initializer once, on first use, so the default pool is only built if
   * a post falls back to it.
   */
  public static class DefaultThreadHandlerHolder {
    private static final DefaultThreadHandler INSTANCE;

    static {
      LogUtils.loge(TAG, "init DefaultThreadHandlerHolder");
      INSTANCE = new DefaultThreadHandler();
    }

    private DefaultThreadHandlerHolder() {}
  }
}
