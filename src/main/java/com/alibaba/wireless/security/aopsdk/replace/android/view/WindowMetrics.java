package com.alibaba.wireless.security.aopsdk.replace.android.view;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Replacement for WindowMetrics.getBounds, following the same flow as the other value-returning
 * hooks.
 */
public class WindowMetrics extends AopBridge {

    public static android.graphics.Rect getBounds(android.view.WindowMetrics windowMetrics) throws Throwable {
        // Check config status.
        ConfigManager config = ConfigManager.getInstance();
        if (!config.isEnabled()) {
            return windowMetrics.getBounds();
        }

        // Create an Invocation
        String signatrue = "android.view.WindowMetrics.getBounds()";
        // getBounds takes no arguments, so the array is empty.
        Invocation invocation = new Invocation(signatrue, windowMetrics, new Object[0]);

        // Call before logic.
        AopBridge bridge = AopManager.getInstance().getBridge();

        long st = 0L;
        // There are two cases that call the original method.
        // Case 1: callBeforeBridge() succeeded and the invocation shouldn't be blocked.
        // Case 2: callBeforeBridge() failed.
        boolean callBeforeSuccess = bridge.callBeforeBridge(invocation);

        if (callBeforeSuccess) {
            // Case 1: invocation sholdn't be blocked.
            if (!invocation.shouldBlock()) {
                // A throwable is recorded instead of thrown, so callAfterBridge and reporting
                // still run.
                try {
                    // Measure time cost if enabled.
                    if (bridge.getTp()) {
                        st = System.nanoTime();
                    }

                    // Call getBounds().
                    android.graphics.Rect result = windowMetrics.getBounds();

                    // Measure time cost if enabled.
                    if (bridge.getTp()) {
                        // This is in microseconds. For example, 500,000 ns becomes 500.
                        invocation.invokeTimeCost = (System.nanoTime() - st) / 1000;
                    }

                    // Set returns.
                    invocation.setResult(result);

                } catch (Throwable throwable) {
                    // Save throwables.
                    invocation.setThrowable(throwable);
                }
            }

            bridge.callAfterBridge(invocation);

            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }

            // A null result from resultBridge is returned as null. A non-Rect value throws
            // ClassCastException.
            return (android.graphics.Rect) bridge.resultBridge(invocation);
        }

        // Case 2: callBeforeSuccess is false, return the origin result.
        try {
            // Measure time cost if enabled.
            if (bridge.getTp()) {
                st = System.nanoTime();
            }

            // Call getBounds().
            android.graphics.Rect result = windowMetrics.getBounds();

            // Return the origin result.
            return result;
        } finally {
            // Measure time cost if enabled.
            if (bridge.getTp()) {
                // The finally block reports time on both return and throw. A throw from getBounds
                // reaches the caller.
                invocation.invokeTimeCost = (System.nanoTime() - st) / 1000;
            }

            // report time cost
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
    }

}
