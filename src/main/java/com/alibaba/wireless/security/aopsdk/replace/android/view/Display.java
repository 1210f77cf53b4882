package com.alibaba.wireless.security.aopsdk.replace.android.view;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Replacements for Display calls that write into a caller-supplied output object and return
 * nothing. No value travels back through the bridge; setResult(null) only records completion.
 */
public class Display extends AopBridge {

    /**
     * outMetrics is filled in place, so the caller only sees data if the platform call writes into
     * the very object it passed.
     */
    public static void getMetrics(android.view.Display display, android.util.DisplayMetrics outMetrics) throws Throwable {
        // Check config status.
        ConfigManager config = ConfigManager.getInstance();
        if (!config.isEnabled()) {
            display.getMetrics(outMetrics);
            return;
        }

        // Create an Invocation
        String signatrue = "android.view.Display.getMetrics(android.util.DisplayMetrics)";
        // The output object is the only argument.
        Object[] args = new Object[] { outMetrics };
        Invocation invocation = new Invocation(signatrue, display, args);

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
                // The output object is reread from the invocation. If it differs from the caller's
                // outMetrics, the caller's object is left unfilled.
                try {
                    // Get invocation args.
                    outMetrics = (android.util.DisplayMetrics) invocation.getArgL(0);

                    // Measure time cost if enabled.
                    if (bridge.getTp()) {
                        st = System.nanoTime();
                    }

                    // Call getMetrics().
                    display.getMetrics(outMetrics);

                    // Measure time cost if enabled.
                    if (bridge.getTp()) {
                        // This is in microseconds. For example, 3,000,000 ns becomes 3000.
                        invocation.invokeTimeCost = (System.nanoTime() - st) / 1000;
                    }

                    // Set returns.
                    invocation.setResult(null);

                } catch (Throwable throwable) {
                    // Save throwables.
                    invocation.setThrowable(throwable);
                }
            }

            // This also runs for blocked calls. A blocked call leaves outMetrics as the caller
            // passed it.
            bridge.callAfterBridge(invocation);

            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }

            // There is no return value, so the void variant of resultBridge is used.
            bridge.resultBridgeV(invocation);

            // Returning here keeps the case 2 path from calling getMetrics again.
            return;
        }

        // Case 2: callBeforeSuccess is false, call the origin method.
        try {
            // Measure time cost if enabled.
            if (bridge.getTp()) {
                st = System.nanoTime();
            }

            // Call getMetrics().
            display.getMetrics(outMetrics);
        } finally {
            // Measure time cost if enabled.
            if (bridge.getTp()) {
                // This finally block records time even when getMetrics throws. Unlike case 1, the
                // exception propagates to the caller.
                invocation.invokeTimeCost = (System.nanoTime() - st) / 1000;
            }

            // report time cost
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
    }

    /**
     * Same flow as getMetrics, but for getRealMetrics.
     */
    public static void getRealMetrics(android.view.Display display, android.util.DisplayMetrics outMetrics) throws Throwable {
        // Check config status.
        ConfigManager config = ConfigManager.getInstance();
        if (!config.isEnabled()) {
            display.getRealMetrics(outMetrics);
            return;
        }

        // Create an Invocation
        String signatrue = "android.view.Display.getRealMetrics(android.util.DisplayMetrics)";
        Object[] args = new Object[] { outMetrics };
        Invocation invocation = new Invocation(signatrue, display, args);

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
                try {
                    // Get invocation args.
                    outMetrics = (android.util.DisplayMetrics) invocation.getArgL(0);

                    // Measure time cost if enabled.
                    if (bridge.getTp()) {
                        st = System.nanoTime();
                    }

                    // Call getRealMetrics().
                    display.getRealMetrics(outMetrics);

                    // Measure time cost if enabled.
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - st) / 1000;
                    }

                    // Set returns.
                    invocation.setResult(null);

                } catch (Throwable throwable) {
                    // Save throwables.
                    invocation.setThrowable(throwable);
                }
            }

            // This runs whether getRealMetrics was called, blocked or threw.
            bridge.callAfterBridge(invocation);

            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }

            bridge.resultBridgeV(invocation);

            return;
        }

        // Case 2: callBeforeSuccess is false, call the origin method.
        try {
            // Measure time cost if enabled.
            if (bridge.getTp()) {
                st = System.nanoTime();
            }

            // Call getRealMetrics().
            display.getRealMetrics(outMetrics);
        } finally {
            // Measure time cost if enabled.
            if (bridge.getTp()) {
                // On this path the caller's own outMetrics is used, and timing is reported even on
                // a throw.
                invocation.invokeTimeCost = (System.nanoTime() - st) / 1000;
            }

            // report time cost
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
    }

    /**
     * Fills the caller's Point with the real size. The flow is the same as the metrics hooks.
     */
    public static void getRealSize(android.view.Display display, android.graphics.Point outSize) throws Throwable {
        // Check config status.
        ConfigManager config = ConfigManager.getInstance();
        if (!config.isEnabled()) {
            display.getRealSize(outSize);
            return;
        }

        // Create an Invocation
        String signatrue = "android.view.Display.getRealSize(android.graphics.Point)";
        Object[] args = new Object[] { outSize };
        Invocation invocation = new Invocation(signatrue, display, args);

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
                // outSize is reread from the invocation. Only that object is written by
                // getRealSize.
                try {
                    // Get invocation args.
                    outSize = (android.graphics.Point) invocation.getArgL(0);

                    // Measure time cost if enabled.
                    if (bridge.getTp()) {
                        st = System.nanoTime();
                    }

                    // Call getRealSize().
                    display.getRealSize(outSize);

                    // Measure time cost if enabled.
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - st) / 1000;
                    }

                    // Set returns.
                    invocation.setResult(null);

                } catch (Throwable throwable) {
                    // Save throwables.
                    invocation.setThrowable(throwable);
                }
            }

            bridge.callAfterBridge(invocation);

            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }

            // This is the void result handling. The Point is the only output.
            bridge.resultBridgeV(invocation);

            return;
        }

        // Case 2: callBeforeSuccess is false, call the origin method.
        try {
            // Measure time cost if enabled.
            if (bridge.getTp()) {
                st = System.nanoTime();
            }

            // Call getRealSize().
            display.getRealSize(outSize);
        } finally {
            // Measure time cost if enabled.
            if (bridge.getTp()) {
                // The finally block reports timing even if getRealSize throws. The exception still
                // reaches the caller.
                invocation.invokeTimeCost = (System.nanoTime() - st) / 1000;
            }

            // report time cost
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
    }

    /**
     * Same flow as getRealSize, but calls getSize.
     */
    public static void getSize(android.view.Display display, android.graphics.Point outSize) throws Throwable {
        // Check config status.
        ConfigManager config = ConfigManager.getInstance();
        if (!config.isEnabled()) {
            display.getSize(outSize);
            return;
        }

        // Create an Invocation
        String signatrue = "android.view.Display.getSize(android.graphics.Point)";
        Object[] args = new Object[] { outSize };
        Invocation invocation = new Invocation(signatrue, display, args);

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
                // outSize is taken from the invocation. If it is a different Point, the caller's
                // object is not written.
                try {
                    // Get invocation args.
                    outSize = (android.graphics.Point) invocation.getArgL(0);

                    // Measure time cost if enabled.
                    if (bridge.getTp()) {
                        st = System.nanoTime();
                    }

                    // Call getSize().
                    display.getSize(outSize);

                    // Measure time cost if enabled.
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - st) / 1000;
                    }

                    // Set returns.
                    invocation.setResult(null);

                } catch (Throwable throwable) {
                    // Save throwables.
                    invocation.setThrowable(throwable);
                }
            }

            bridge.callAfterBridge(invocation);

            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }

            // No value is returned. The size data exists only in the Point that was filled.
            bridge.resultBridgeV(invocation);

            return;
        }

        // Case 2: callBeforeSuccess is false, call the origin method.
        try {
            // Measure time cost if enabled.
            if (bridge.getTp()) {
                st = System.nanoTime();
            }

            // Call getSize().
            display.getSize(outSize);
        } finally {
            // Measure time cost if enabled.
            if (bridge.getTp()) {
                // This records time on both normal completion and a throw from getSize.
                invocation.invokeTimeCost = (System.nanoTime() - st) / 1000;
            }

            // report time cost
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
    }

}
