/*
 * Checks a Condition again and again on the main thread's Handler and runs an Action once the
 * Condition holds, giving up silently after a time limit. execute runs the action at once if the
 * condition already holds. Otherwise it reposts one Runnable every intervalMs until the condition
 * is met or timeoutMs has passed. A shared instance that checks every 200 ms for up to 2000 ms
 * backs waitOaidReady.
 */
package com.taobao.diandian.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.analytics.core.SimpleVariables;

/**
 * 通用轮询执行器
 */
public class PollingExecutor {

    private static final PollingExecutor OAID_POLLING = new PollingExecutor(200, 2000);

    private final long intervalMs;
    private final long timeoutMs;
    private final Handler handler;

    public static boolean isOaidPresent() {
        return hasOaid();
    }

    public PollingExecutor(long intervalMs, long timeoutMs) {
        this.intervalMs = intervalMs;
        this.timeoutMs = timeoutMs;
        this.handler = new Handler(Looper.getMainLooper());
    }

    private static boolean hasOaid() {
        return !TextUtils.isEmpty(SimpleVariables.getInstance().getOaid());
    }

    public static void waitOaidReady(Action action) {
        OAID_POLLING.execute(new Condition() {
            @Override
            public boolean isMet() {
                return hasOaid();
            }
        }, action);
    }

    /**
     * Removes every pending check on this handler, including those of other execute calls. On the
     * shared OAID instance, every waiting action would be lost.
     */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public void execute(final Condition condition, final Action action) {
        // When the condition already holds, the action runs on the caller's thread, not on the
        // main looper.
        if (condition.isMet()) {
            action.run();
            return;
        }

        final long startTime = System.currentTimeMillis();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (condition.isMet()) {
                    action.run();
                } else if (System.currentTimeMillis() - startTime < timeoutMs) {
                    handler.postDelayed(this, intervalMs);
                }
            }
        };

        handler.postDelayed(runnable, intervalMs);
    }

    public interface Condition {
        boolean isMet();
    }

    public interface Action {
        void run();
    }
}
