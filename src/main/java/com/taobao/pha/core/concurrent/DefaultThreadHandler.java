/*
 * Runs submitted tasks on a bounded thread pool whose core size, maximum size, keep-alive time and
 * queue capacity come from the SDK config, each falling back to a built-in default. The
 * constructor builds the pool once: a thread factory that numbers threads and reports uncaught
 * exceptions, and a rejection handler that reports tasks the pool refuses. Both handlers and the
 * keep-alive setup send failures through reportException, which logs them and, when available,
 * raises a monitor alarm. Both post overloads just submit to the same pool.
 */
package com.taobao.pha.core.concurrent;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.taobao.pha.core.PHASDK;
import com.taobao.pha.core.monitor.IMonitorHandler;
import com.taobao.pha.core.utils.CommonUtils;
import com.taobao.pha.core.utils.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultThreadHandler implements IThreadHandler {

  private static final String TAG = "ThreadManager";
  private static final int DEFAULT_CORE_POOL_SIZE       = 2;
  private static final int DEFAULT_MAX_POOL_SIZE        = 8;
  private static final int DEFAULT_KEEP_ALIVE_TIME_SECOND = 60; // in seconds
  private static final int DEFAULT_QUEUE_CAPACITY       = 1024;

  /**
   * Counts threads the factory has created; it is never decremented, so names keep rising after
   * idle threads time out.
   */
  private final AtomicInteger mThreadNumber = new AtomicInteger(0);
  private final ThreadPoolExecutor mExecutorService;

  public DefaultThreadHandler() {
    ThreadFactory threadFactory = new ThreadFactory() {
      @Override
      public Thread newThread(@NonNull Runnable r) {
        mThreadNumber.getAndAdd(1);
        LogUtils.logd(TAG, "Current thread num:" + String.valueOf(mThreadNumber));
        Thread thread = new Thread(r, "pha-thread-" + String.valueOf(mThreadNumber));
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
          @Override
          public void uncaughtException(final Thread thread, final Throwable ex) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("threadName", thread.getName());
            reportException("uncaught thread exception: " + ex.toString(), jsonObject);
          }
        });
        return thread;
      }
    };
    // A refused task is not run; it is only logged and reported.
    RejectedExecutionHandler rejectedExecutionHandler = new RejectedExecutionHandler() {
      @Override
      public void rejectedExecution(final Runnable r, final ThreadPoolExecutor executor) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tag", TAG);
        reportException("reject execution", jsonObject);
      }
    };
    int corePoolSize = getIntFromConfig("core_pool_size", DEFAULT_CORE_POOL_SIZE);
    int maxPoolSize = getIntFromConfig("max_pool_size", DEFAULT_MAX_POOL_SIZE);
    int keepAliveTimeInSeconds = getIntFromConfig("keep_alive_time_seconds",
        DEFAULT_KEEP_ALIVE_TIME_SECOND);
    // With a bounded queue the pool adds threads past the core size only once the queue is full.
    // With the defaults, the third concurrent task waits in the queue, threads three to eight
    // start only after 1024 tasks are waiting, and any task beyond that is rejected.
    int queueCapacity = getIntFromConfig("queue_capacity", DEFAULT_QUEUE_CAPACITY);
    mExecutorService = new ThreadPoolExecutor(
        corePoolSize,
        maxPoolSize,
        keepAliveTimeInSeconds, TimeUnit.SECONDS,
        new LinkedBlockingDeque<>(queueCapacity),
        threadFactory, rejectedExecutionHandler);
    // allowCoreThreadTimeOut throws IllegalArgumentException when keep-alive is zero or negative,
    // which a config value can cause; the pool is then kept with core threads that never time out.
    try {
      mExecutorService.allowCoreThreadTimeOut(true);
    } catch (Throwable ex) {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("tag", TAG);
      reportException(CommonUtils.getErrorMsg(ex), jsonObject);
    }
  }

  /**
   * Returns the parsed config value, or the default when the key is null or the value is empty or
   * not an integer; for example, "abc" is logged and yields the default.
   */
  private static int getIntFromConfig(String config, int defaultValue) {
    if (config == null) {
      return defaultValue;
    }
    String value = PHASDK.configProvider().getConfig(config);
    if (TextUtils.isEmpty(value)) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value);
    } catch (Exception e) {
      LogUtils.loge(TAG, e.toString());
      return defaultValue;
    }
  }

  /**
   * A null detail returns silently. Without an adapter or monitor handler the detail is only
   * logged. A null ext is sent as an empty JSON object.
   */
  private static void reportException(String detail, JSONObject ext) {
    if (detail == null) {
      return;
    }
    LogUtils.loge(TAG, detail);
    if (PHASDK.adapter() == null) {
      return;
    }
    IMonitorHandler monitor = PHASDK.adapter().getMonitorHandler();
    if (monitor == null) {
      return;
    }
    if (ext == null) {
      ext = new JSONObject();
    }
    String strExt = ext.toJSONString();
    monitor.reportAlarmFail("PHA", "alarm", strExt, "", detail);
  }

  @Override
  public Future<?> post(@NonNull Runnable runnable) {
    return mExecutorService.submit(runnable);
  }

  @Override
  public <T> Future<T> post(@NonNull Callable<T> runnable) {
    return mExecutorService.submit(runnable);
  }

}
