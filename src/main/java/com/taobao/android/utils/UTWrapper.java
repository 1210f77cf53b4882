/*
 * Builds analytics custom hits that carry thread-pool and task details and sends them through the
 * UTAnalytics default tracker. Every commit returns early unless the task-info upload switch in
 * ThreadPoolSwitch is on. When AnalyticsMgr.isInit is false, a hit is queued in a static list
 * instead of sent. After every send attempt, sendFailedUtBuilders tries to flush that queue, and
 * the flush succeeds once analytics is initialized.
 */
package com.taobao.android.utils;

import androidx.annotation.NonNull;

import com.alibaba.analytics.AnalyticsMgr;
import com.taobao.android.Info.TaskInfo;
import com.taobao.android.Info.ThreadPoolInfo;
import com.taobao.android.task.Global;
import com.taobao.tao.log.TLog;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.util.LinkedList;
import java.util.List;

public class UTWrapper {
    private static final String TAG = "UTWrapper";
    private static final String KEY_IS_TIMEOUT = "is_timeout";
    private static final String EVENT_PAGE_PREFIX_THREAD_POOL_MONITOR = "thread_pool_monitor_";
    private static final String EVENT_LABEL_THREAD_POOL_MONITOR = "thread_pool_monitor";

    /**
     * A static queue shared across threads; adds happen under the UTWrapper.class lock, which is
     * the same monitor the static synchronized flush method holds. Nothing bounds its size while
     * analytics stays uninitialized.
     */
    private static final List<UTHitBuilders.UTCustomHitBuilder> failedUploadUtBuildersList = new LinkedList<>();

    public static void commitNormalTask(
        @NonNull TaskInfo taskInfo,
        @NonNull ThreadPoolInfo threadPoolInfo) {
        // Gives the event page "thread_pool_monitor_normal" with is_timeout "false".
        commitTaskInfo(EVENT_PAGE_PREFIX_THREAD_POOL_MONITOR + "normal", taskInfo, threadPoolInfo, false);
    }

    private static void commitTaskInfo(
        @NonNull String eventPage,
        @NonNull TaskInfo taskInfo,
        @NonNull ThreadPoolInfo threadPoolInfo,
        boolean isTimeout

    ) {
        // When the switch is off, nothing is built or queued, so hits from that period are lost
        // rather than deferred.
        if (!ThreadPoolSwitch.getIsTaskInfoUploadSwitchOn()) {
            return;
        }

        UTHitBuilders.UTCustomHitBuilder utCustomHitBuilder = new UTHitBuilders.UTCustomHitBuilder(
            EVENT_LABEL_THREAD_POOL_MONITOR);
        utCustomHitBuilder.setEventPage(eventPage);
        utCustomHitBuilder.setProperty(KEY_IS_TIMEOUT, String.valueOf(isTimeout));

        // Both info objects write their properties into the same builder that already holds the
        // page and is_timeout.
        threadPoolInfo.buildUTInfo(utCustomHitBuilder);
        // 构建TaskInfo信息到builder中
        taskInfo.buildUTInfo(utCustomHitBuilder);


        sendUtBuilders(utCustomHitBuilder);
    }
    public static void commitThreadPoolInfo(
        @NonNull final String eventPage,
        @NonNull ThreadPoolInfo threadPoolInfo) {

        if (!ThreadPoolSwitch.getIsTaskInfoUploadSwitchOn()) {
            return;
        }
        UTHitBuilders.UTCustomHitBuilder utCustomHitBuilder = new UTHitBuilders.UTCustomHitBuilder(
            EVENT_LABEL_THREAD_POOL_MONITOR);
        // The caller's page name gets the shared prefix, e.g. "core" becomes
        // "thread_pool_monitor_core", and no is_timeout property is set on this path.
        utCustomHitBuilder.setEventPage(EVENT_PAGE_PREFIX_THREAD_POOL_MONITOR + eventPage);
        threadPoolInfo.buildUTInfo(utCustomHitBuilder);


        sendUtBuilders(utCustomHitBuilder);
    }






    public static void commitTimeoutTask(
        @NonNull TaskInfo taskInfo,
        @NonNull ThreadPoolInfo threadPoolInfo) {


        // Gives the event page "thread_pool_monitor_timeout" with is_timeout "true".
        commitTaskInfo(EVENT_PAGE_PREFIX_THREAD_POOL_MONITOR + "timeout", taskInfo, threadPoolInfo, true);
    }

    /**
     * Static synchronized, so it locks UTWrapper.class and excludes concurrent adds to the queue.
     */
    private static synchronized void sendFailedUtBuilders() {
        if (failedUploadUtBuildersList.isEmpty()) {
            return;
        }
        try {
            // While analytics is uninitialized, the queue is left intact for a later call.
            if (!AnalyticsMgr.isInit) {
                return;
            }
            for (UTHitBuilders.UTCustomHitBuilder failedBuilder : failedUploadUtBuildersList) {
                UTAnalytics.getInstance().
                    getDefaultTracker().
                    send(failedBuilder.build());
            }
            // The queue is cleared only after every send succeeds; if one throws partway, the list
            // is kept and hits sent before the failure go out again on the next flush.
            failedUploadUtBuildersList.clear();
        } catch (Exception failedException) {
            TLog.loge(Global.getModuleName(), TAG, "send ut failed again" + failedException);
        }
    }

    /**
     * @param utCustomHitBuilder 发送ut信息
     */
    private static void sendUtBuilders(UTHitBuilders.UTCustomHitBuilder utCustomHitBuilder) {
        try {
            // This flag is read without the lock; a hit built before init may still be queued just
            // as init happens, and the flush in finally then sends it.
            if (AnalyticsMgr.isInit) {
                UTAnalytics.getInstance()
                    .getDefaultTracker()
                    .send(utCustomHitBuilder.build());
            }  else {
                synchronized (UTWrapper.class) {
                    failedUploadUtBuildersList.add(utCustomHitBuilder);
                }
            }
        } catch (Exception e) {
            TLog.loge(Global.getModuleName(), TAG, "send ut failed" + e);
        } finally {
            // The flush runs in finally after every attempt, whether the hit was sent, queued or
            // threw, so queued hits go out on the first call after init.
            sendFailedUtBuilders();
        }
    }
}
