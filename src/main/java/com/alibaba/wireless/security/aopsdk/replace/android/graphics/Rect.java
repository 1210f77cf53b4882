/*
 * Wraps calls to Rect.height() and Rect.width(). When ConfigManager enables the feature, each call
 * is recorded as an Invocation and handed to the AopManager bridge, which may block the call,
 * observe it, or supply the returned value. The sequence is the before hook, the real call timed
 * in microseconds when getTp is on, the after hook, a time report, and finally the bridge's result
 * unboxed to int. When the before hook returns false, the call runs directly, its exceptions
 * propagate, and only timing is reported.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.graphics;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Static wrappers only; the bridge used is fetched from AopManager on every call.
 */
public class Rect extends AopBridge {

    /**
     * Calls rect.height(), routed through the AOP bridge when enabled.
     */
    public static int height(android.graphics.Rect rect) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            // height() is bottom minus top, so top 10 and bottom 4 give -6; negative values pass
            // through unchanged on every path.
            return rect.height();
        }

        Object object = rect;
        Object[] args = new Object[]{};
        // The name string, including its trailing parentheses, is how the bridge identifies this
        // call.
        Invocation invocation = new Invocation("android.graphics.Rect.height()", object, args);

        AopBridge aopBridge = AopManager.getInstance().getBridge();
        long t = 0;

        if (aopBridge.callBeforeBridge(invocation)) {
            // When blocked, rect.height() is skipped entirely and the after hook sees no result
            // set by this method.
            if (invocation.shouldBlock()) {
                aopBridge.callAfterBridge(invocation);
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
                Object result = aopBridge.resultBridge(invocation);
                // Mapping null to 0 means a bridge that supplies no value looks the same as a rect
                // of zero height.
                return result != null ? (Integer) result : 0;
            }
            try {
                if (aopBridge.getTp()) {
                    t = System.nanoTime();
                }
                int result = rect.height();
                if (aopBridge.getTp()) {
                    // Elapsed nanoseconds become microseconds, e.g. t of 1,000,000 and a reading
                    // of 1,004,000 give 4.
                    invocation.invokeTimeCost = (System.nanoTime() - t) / 1000;
                }
                invocation.setResult(result);
            } catch (Throwable throwable) {
                // The throwable is captured so that callAfterBridge and the report still run
                // before the method returns.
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
                // No hook ran, so the real value is returned directly and any exception is
                // rethrown as is.
                final int result = rect.height();
                return result;
            } catch (Throwable throwable) {
                throw throwable;
            } finally {
                if (aopBridge.getTp()) {
                    // The finally block runs on both return and throw, so timing is reported for
                    // failed calls too.
                    invocation.invokeTimeCost = (System.nanoTime() - t) / 1000;
                }
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
            }
        }
    }

    /**
     * Calls rect.width(), routed through the AOP bridge when enabled.
     */
    public static int width(android.graphics.Rect rect) throws Throwable {
        // Same sequence as height(), for width(), which is right minus left.
        if (!ConfigManager.getInstance().isEnabled()) {
            return rect.width();
        }

        Object object = rect;
        Object[] args = new Object[]{};
        Invocation invocation = new Invocation("android.graphics.Rect.width()", object, args);

        AopBridge aopBridge = AopManager.getInstance().getBridge();
        long t = 0;

        if (aopBridge.callBeforeBridge(invocation)) {
            if (invocation.shouldBlock()) {
                aopBridge.callAfterBridge(invocation);
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
                Object result = aopBridge.resultBridge(invocation);
                // A null bridge result becomes 0, and any non-Integer value fails the cast.
                return result != null ? (Integer) result : 0;
            }
            try {
                if (aopBridge.getTp()) {
                    t = System.nanoTime();
                }
                int result = rect.width();
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - t) / 1000;
                }
                invocation.setResult(result);
            } catch (Throwable throwable) {
                invocation.setThrowable(throwable);
            }

            aopBridge.callAfterBridge(invocation);
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
            Object result = aopBridge.resultBridge(invocation);
            // The returned width may differ from rect.width() if the after hook or resultBridge
            // changed the result.
            return result != null ? (Integer) result : 0;
        } else {
            try {
                if (aopBridge.getTp()) {
                    t = System.nanoTime();
                }
                int result = rect.width();
                // The plain path returns the width untouched, with no result stored in the
                // invocation.
                return result;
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
