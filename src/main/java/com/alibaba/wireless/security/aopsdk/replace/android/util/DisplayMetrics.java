package com.alibaba.wireless.security.aopsdk.replace.android.util;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Replacements for reads of the public heightPixels and widthPixels fields. Their signature
 * strings have no parentheses because no method is called.
 */
public class DisplayMetrics extends AopBridge {

    /**
     * This method returns an int, so the object from the bridge must be unboxed. A missing result
     * becomes 0.
     */
    public static int getheightPixels(android.util.DisplayMetrics displayMetrics) throws Throwable {
        // Check config status.
        ConfigManager config = ConfigManager.getInstance();
        if (!config.isEnabled()) {
            return displayMetrics.heightPixels;
        }

        // Create an Invocation
        String signatrue = "android.util.DisplayMetrics.getheightPixels";
        // A field read has no arguments, so the array is empty.
        Invocation invocation = new Invocation(signatrue, displayMetrics, new Object[0]);

        // Call before logic.
        AopBridge bridge = AopManager.getInstance().getBridge();

        long st = 0L;
        // There are two cases that read the original field.
        // Case 1: callBeforeBridge() succeeded and the invocation shouldn't be blocked.
        // Case 2: callBeforeBridge() failed.
        boolean callBeforeSuccess = bridge.callBeforeBridge(invocation);

        if (callBeforeSuccess) {
            // Case 1: invocation sholdn't be blocked.
            if (!invocation.shouldBlock()) {
                // A null displayMetrics throws NullPointerException on the field read. It is
                // recorded on the invocation instead of propagating.
                try {
                    // Measure time cost if enabled.
                    if (bridge.getTp()) {
                        st = System.nanoTime();
                    }

                    // Get field.
                    int result = displayMetrics.heightPixels;

                    // Measure time cost if enabled.
                    if (bridge.getTp()) {
                        // The elapsed time is stored in microseconds. For example, 1,200 ns
                        // becomes 1 and anything under 1000 ns becomes 0.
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

            Object result = bridge.resultBridge(invocation);
            if (null != result) {
                // The cast unboxes the value. A non-Integer result from resultBridge throws
                // ClassCastException.
                return (Integer)result;
            }
            // A null result gives 0 instead of a NullPointerException from unboxing.
            return 0;
        }

        // Case 2: callBeforeSuccess is false, return the origin result.
        try {
            // Measure time cost if enabled.
            if (bridge.getTp()) {
                st = System.nanoTime();
            }

            // Get field.
            int result = displayMetrics.heightPixels;

            // Return the origin result.
            return result;
        } finally {
            // Measure time cost if enabled.
            if (bridge.getTp()) {
                // This finally block runs on both return and throw, so the read is timed and
                // reported either way.
                invocation.invokeTimeCost = (System.nanoTime() - st) / 1000;
            }

            // report time cost
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
    }

    /**
     * Same flow as getheightPixels, applied to widthPixels.
     */
    public static int getwidthPixels(android.util.DisplayMetrics displayMetrics) throws Throwable {
        // Check config status.
        ConfigManager config = ConfigManager.getInstance();
        if (!config.isEnabled()) {
            return displayMetrics.widthPixels;
        }

        // Create an Invocation
        String signatrue = "android.util.DisplayMetrics.getwidthPixels";
        Invocation invocation = new Invocation(signatrue, displayMetrics, new Object[0]);

        // Call before logic.
        AopBridge bridge = AopManager.getInstance().getBridge();

        long st = 0L;
        // There are two cases that read the original field.
        // Case 1: callBeforeBridge() succeeded and the invocation shouldn't be blocked.
        // Case 2: callBeforeBridge() failed.
        boolean callBeforeSuccess = bridge.callBeforeBridge(invocation);

        if (callBeforeSuccess) {
            // Case 1: invocation sholdn't be blocked.
            if (!invocation.shouldBlock()) {
                try {
                    // Measure time cost if enabled.
                    if (bridge.getTp()) {
                        st = System.nanoTime();
                    }

                    // Get field.
                    int result = displayMetrics.widthPixels;

                    // Measure time cost if enabled.
                    if (bridge.getTp()) {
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

            Object result = bridge.resultBridge(invocation);
            if (null != result) {
                // A non-Integer result throws ClassCastException here.
                return (Integer)result;
            }

            // A null result gives 0 rather than failing on unboxing.
            return 0;
        }

        // Case 2: callBeforeSuccess is false, return the origin result.
        try {
            // Measure time cost if enabled.
            if (bridge.getTp()) {
                st = System.nanoTime();
            }

            // Get field.
            int result = displayMetrics.widthPixels;

            // Return the origin result.
            return result;
        } finally {
            // Measure time cost if enabled.
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - st) / 1000;
            }

            // report time cost
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
    }

}
