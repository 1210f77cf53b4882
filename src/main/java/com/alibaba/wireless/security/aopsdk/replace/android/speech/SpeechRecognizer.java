/*
 * Routes SpeechRecognizer.startListening through the AOP bridge when ConfigManager reports
 * interception enabled, and otherwise calls it directly. Since the method returns nothing, the
 * hooked path stores a null result and ends with resultBridgeV rather than a cast return. The
 * receiver is passed as the invocation's target so the hooks can see which recognizer is being
 * started.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.speech;

import android.content.Intent;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

public class SpeechRecognizer extends AopBridge {
    public SpeechRecognizer() {
    }

    /**
     * The recognizer arrives as an explicit first parameter so this static method can stand in for
     * the instance call.
     */
    public static void startListening(android.speech.SpeechRecognizer target, Intent paramIntent) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            target.startListening(paramIntent);
        } else {
            Object t = target;
            Object[] args = new Object[]{paramIntent};
            Invocation invocation = new Invocation("android.speech.SpeechRecognizer.startListening(android.content.Intent)", t, args);
            AopBridge bridge = AopManager.getInstance().getBridge();
            if (bridge.callBeforeBridge(invocation)) {
                if (!invocation.shouldBlock()) {
                    try {
                        // The Intent is read back from the invocation after callBeforeBridge, so
                        // the recognizer starts with whatever Intent the invocation holds at index
                        // 0.
                        paramIntent = (Intent)invocation.getArgL(0);
                        long t1 = 0L;
                        if (bridge.getTp()) {
                            t1 = System.nanoTime();
                        }

                        target.startListening(paramIntent);
                        if (bridge.getTp()) {
                            long t2 = System.nanoTime();
                            invocation.invokeTimeCost = (t2 - t1) / 1000L;
                        }

                        // A null result marks success for a void call; a failure instead leaves a
                        // throwable on the invocation.
                        invocation.setResult((Object)null);
                    } catch (Throwable e) {
                        invocation.setThrowable(e);
                    }
                }

                bridge.callAfterBridge(invocation);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }

                // The void form of resultBridge ends the hooked path; how a stored throwable or
                // block is surfaced is up to it.
                bridge.resultBridgeV(invocation);
            } else {
                try {
                    long t1 = 0L;
                    if (bridge.getTp()) {
                        t1 = System.nanoTime();
                    }

                    try {
                        // On the direct path the caller's original Intent is used and any
                        // exception propagates after its time is recorded.
                        target.startListening(paramIntent);
                    } catch (Throwable e) {
                        if (bridge.getTp()) {
                            invocation.invokeTimeCost = (System.nanoTime() - t1) / 1000L;
                        }
                        throw e;
                    }

                    if (bridge.getTp()) {
                        long t2 = System.nanoTime();
                        invocation.invokeTimeCost = (t2 - t1) / 1000L;
                    }
                } finally {
                    if (bridge.getTp()) {
                        // Reported in finally, so the time cost of a failed call is still
                        // reported.
                        bridge.reportTimeCost(invocation);
                    }

                }
            }
        }

    }
}
