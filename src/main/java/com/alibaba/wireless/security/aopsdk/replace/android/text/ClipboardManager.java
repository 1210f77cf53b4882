package com.alibaba.wireless.security.aopsdk.replace.android.text;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Static replacements for android.text.ClipboardManager calls. Each method takes the receiver as
 * its first parameter and routes the call through the AOP bridge unless the config is disabled.
 */
public class ClipboardManager extends AopBridge {

    public static CharSequence getText(android.text.ClipboardManager clipboardManager) throws Throwable {
        // Check config status.
        ConfigManager config = ConfigManager.getInstance();
        // When disabled, no Invocation is built, no bridge hook runs and nothing is timed. The
        // call goes straight to the platform method.
        if (!config.isEnabled()) {
            return clipboardManager.getText();
        }

        // Create an Invocation
        String signatrue = "android.text.ClipboardManager.getText()";
        // getText takes no arguments, so the argument array is empty.
        Invocation invocation = new Invocation(signatrue, clipboardManager, new Object[0]);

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
                // A throwable from getText is recorded on the invocation instead of thrown here,
                // so callAfterBridge and time reporting still run.
                try {
                    // Measure time cost if enabled.
                    if (bridge.getTp()) {
                        st = System.nanoTime();
                    }

                    // Call getText().
                    CharSequence result = clipboardManager.getText();

                    // Measure time cost if enabled.
                    if (bridge.getTp()) {
                        // The nanoTime difference divided by 1000 is in microseconds. For example,
                        // 2,500,000 ns is stored as 2500.
                        invocation.invokeTimeCost = (System.nanoTime() - st) / 1000;
                    }

                    // Set returns.
                    invocation.setResult(result);

                } catch (Throwable throwable) {
                    // Save throwables.
                    invocation.setThrowable(throwable);
                }
            }

            // This runs whether getText was called, skipped because the call was blocked, or
            // threw.
            bridge.callAfterBridge(invocation);

            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }

            // The returned value comes from resultBridge, not directly from getText. When the call
            // was blocked, no getText result was recorded here.
            return (CharSequence) bridge.resultBridge(invocation);
        }

        // Case 2: callBeforeSuccess is false, return the origin result.
        try {
            // Measure time cost if enabled.
            if (bridge.getTp()) {
                st = System.nanoTime();
            }

            // Call getText().
            CharSequence result = clipboardManager.getText();

            // Return the origin result.
            return result;
        } finally {
            // Measure time cost if enabled.
            if (bridge.getTp()) {
                // This finally block reports time even when getText throws. In this path the
                // exception reaches the caller unchanged.
                invocation.invokeTimeCost = (System.nanoTime() - st) / 1000;
            }

            // report time cost
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
    }

    public static void setText(android.text.ClipboardManager clipboardManager, CharSequence text) throws Throwable {
        // Check config status.
        ConfigManager config = ConfigManager.getInstance();
        if (!config.isEnabled()) {
            clipboardManager.setText(text);
            return;
        }

        // Create an Invocation
        String signatrue = "android.text.ClipboardManager.setText(java.lang.CharSequence)";
        // The caller's text is the only argument.
        Object[] args = new Object[] { text };
        Invocation invocation = new Invocation(signatrue, clipboardManager, args);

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
                // The argument is reread from the invocation, so setText receives whatever the
                // invocation holds after callBeforeBridge, not necessarily the caller's parameter.
                try {
                    // Get invocation args.
                    text = (CharSequence) invocation.getArgL(0);

                    // Measure time cost if enabled.
                    if (bridge.getTp()) {
                        st = System.nanoTime();
                    }

                    // Call setText().
                    clipboardManager.setText(text);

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

            // setText returns nothing, so the void variant is used and no value is passed back.
            bridge.resultBridgeV(invocation);

            // Returning here keeps the case 2 path from calling setText a second time.
            return;
        }

        // Case 2: callBeforeSuccess is false, call the origin method.
        try {
            // Measure time cost if enabled.
            if (bridge.getTp()) {
                st = System.nanoTime();
            }

            // Call setText().
            clipboardManager.setText(text);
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
