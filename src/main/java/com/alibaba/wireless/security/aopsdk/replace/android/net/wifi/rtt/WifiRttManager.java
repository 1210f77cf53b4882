/*
 * Routes calls to the platform WifiRttManager.startRanging through an interception bridge, so a
 * call can be observed, blocked or run with replaced arguments. A global config switch is checked
 * first, and when it is off the real method runs directly. Otherwise an Invocation carrying a
 * label, the target and the three arguments moves through the bridge's before hook, then a block
 * or the real call, then the after hook, optional time reporting and resultBridgeV.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.net.wifi.rtt;

import android.net.wifi.rtt.RangingRequest;
import android.net.wifi.rtt.RangingResultCallback;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

public class WifiRttManager extends AopBridge {
    public static void startRanging(final android.net.wifi.rtt.WifiRttManager obj, final RangingRequest request, final java.util.concurrent.Executor executor, final RangingResultCallback callback) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            obj.startRanging(request, executor, callback);
            return;
        }
        Invocation i = new Invocation("android.net.wifi.rtt.WifiRttManager.startRanging(android.net.wifi.rtt.RangingRequest,java.util.concurrent.Executor,android.net.wifi.rtt.RangingResultCallback)", obj, new Object[]{request, executor, callback});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if(bridge.callBeforeBridge(i))
        {
            // A blocked call never reaches startRanging, and this method sets no time cost on that
            // path, but the after hook and reporting still run.
            if (i.shouldBlock()) {
                bridge.callAfterBridge(i);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(i);
                }
                bridge.resultBridgeV(i);
                return;
            }
            try {
                // Arguments are read back from the Invocation rather than taken from the
                // parameters, so any values the before hook replaced are the ones passed to the
                // real call.
                android.net.wifi.rtt.RangingRequest requestL = (android.net.wifi.rtt.RangingRequest)i.getArgL(0);
                java.util.concurrent.Executor executorL = (java.util.concurrent.Executor)i.getArgL(1);
                android.net.wifi.rtt.RangingResultCallback callbackL = (android.net.wifi.rtt.RangingResultCallback)i.getArgL(2);
                if (bridge.getTp()) {
                    startTime = System.nanoTime();
                }
                obj.startRanging(requestL, executorL, callbackL);
                if (bridge.getTp()) {
                    long endTime = System.nanoTime();
                    // Nanoseconds divided by 1000 give whole microseconds: 2,500,000 ns is stored
                    // as 2500.
                    i.invokeTimeCost = (endTime - startTime) / 1000;
                }
                // startRanging returns void, so the recorded result is null.
                Object result = null;
                i.setResult(result);
            } catch(Throwable t) {
                i.setThrowable(t);
            }
            bridge.callAfterBridge(i);
            if (bridge.getTp()) {
                bridge.reportTimeCost(i);
            }
            bridge.resultBridgeV(i);
        } else {
            if (bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                // The before hook declined. The original arguments go straight to the real call
                // and any exception propagates unchanged, while the finally block still records
                // and reports the time.
                obj.startRanging(request, executor, callback);
            } catch(Throwable t) {
                throw t;
            } finally {
                if (bridge.getTp()) {
                    long endTime = System.nanoTime();
                    i.invokeTimeCost = (endTime - startTime) / 1000;
                }
                if (bridge.getTp()) {
                    bridge.reportTimeCost(i);
                }
            }
        }
    }
}
