/*
 * Wraps reads of an android.graphics.Point's x and y fields. When ConfigManager reports the
 * feature enabled, each read is described by an Invocation and handed to the bridge that
 * AopManager holds. The bridge's before hook decides whether the real read happens; when it
 * blocks, the value comes from resultBridge instead. When getTp is on, the read is timed in
 * microseconds and sent through reportTimeCost. Both methods follow one order: build the
 * invocation, run the before hook, read or skip, run the after hook, report, then return the
 * bridge's result.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.graphics;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Holds only static entry points and keeps no state; each call fetches its bridge from AopManager
 * rather than acting as one itself.
 */
public class Point extends AopBridge {

    /**
     * Reads point.x, routed through the AOP bridge when enabled.
     */
    public static int getx(android.graphics.Point point) throws Throwable {
        // When disabled, no Invocation is built and nothing is reported, so a null point throws
        // NullPointerException straight to the caller.
        if (!ConfigManager.getInstance().isEnabled()) {
            return point.x;
        }

        Object object = point;
        Object[] args = new Object[]{};
        // The args array is empty because a field read takes no parameters; the name string is how
        // the bridge identifies this read.
        Invocation invocation = new Invocation("android.graphics.Point.getx", object, args);

        AopBridge aopBridge = AopManager.getInstance().getBridge();
        long t = 0;

        // A true return runs the full before/after cycle; false falls to the else branch, which
        // reads directly but still reports timing.
        if (aopBridge.callBeforeBridge(invocation)) {
            // When blocked, point.x is never read, yet the after hook and report still run and the
            // value comes wholly from resultBridge.
            if (invocation.shouldBlock()) {
                aopBridge.callAfterBridge(invocation);
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
                Object result = aopBridge.resultBridge(invocation);
                // Null is mapped to 0 because unboxing it would throw; a result that is not an
                // Integer raises ClassCastException here.
                return result != null ? (Integer) result : 0;
            }
            try {
                if (aopBridge.getTp()) {
                    t = System.nanoTime();
                }
                int x = point.x;
                if (aopBridge.getTp()) {
                    // Dividing nanoseconds by 1000 gives microseconds, e.g. 2,500 ns elapsed
                    // records 2.
                    invocation.invokeTimeCost = (System.nanoTime() - t) / 1000;
                }
                invocation.setResult(x);
            } catch (Throwable throwable) {
                // The failure is stored rather than thrown so the after hook and the report still
                // run; what the caller then sees depends on resultBridge.
                invocation.setThrowable(throwable);
            }

            aopBridge.callAfterBridge(invocation);
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
            Object result = aopBridge.resultBridge(invocation);
            return result != null ? (Integer) result : 0;
        } else {
            try {
                if (aopBridge.getTp()) {
                    t = System.nanoTime();
                }
                // On this path an exception propagates unchanged, and the finally block still
                // records the time and reports.
                int x = point.x;
                return x;
            } catch (Throwable throwable) {
                throw throwable;
            } finally {
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - t) / 1000;
                }
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
            }
        }
    }

    /**
     * Reads point.y, routed through the AOP bridge when enabled.
     */
    public static int gety(android.graphics.Point point) throws Throwable {
        // Same sequence as getx, with the invocation named for y.
        if (!ConfigManager.getInstance().isEnabled()) {
            return point.y;
        }

        Object object = point;
        Object[] args = new Object[]{};
        Invocation invocation = new Invocation("android.graphics.Point.gety", object, args);

        AopBridge aopBridge = AopManager.getInstance().getBridge();
        long t = 0;

        if (aopBridge.callBeforeBridge(invocation)) {
            if (invocation.shouldBlock()) {
                aopBridge.callAfterBridge(invocation);
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
                Object result = aopBridge.resultBridge(invocation);
                // As in getx, a null bridge result becomes 0.
                return result != null ? (Integer) result : 0;
            }
            try {
                if (aopBridge.getTp()) {
                    t = System.nanoTime();
                }
                int y = point.y;
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - t) / 1000;
                }
                // The stored value is what the after hook sees and what resultBridge can return or
                // replace.
                invocation.setResult(y);
            } catch (Throwable throwable) {
                invocation.setThrowable(throwable);
            }

            aopBridge.callAfterBridge(invocation);
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
            Object result = aopBridge.resultBridge(invocation);
            return result != null ? (Integer) result : 0;
        } else {
            try {
                if (aopBridge.getTp()) {
                    t = System.nanoTime();
                }
                int y = point.y;
                return y;
            } catch (Throwable throwable) {
                throw throwable;
            } finally {
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - t) / 1000;
                }
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
            }
        }
    }
}
