package com.alibaba.wireless.security.aopsdk.replace.android.net.wifi;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Replacement for calls to android.net.wifi.WifiInfo that routes them through the AOP bridge:
 * getMacAddress
 */
public class WifiInfo extends AopBridge {
    public static String getMacAddress(android.net.wifi.WifiInfo wifiInfo) throws Throwable {
        //do nothing if disabled
        if (!ConfigManager.getInstance().isEnabled()) {
            return wifiInfo.getMacAddress();
        }
        Invocation invocation = new Invocation("android.net.wifi.WifiInfo.getMacAddress()", wifiInfo, new Object[]{});
        AopBridge bridgeInstance = AopManager.getInstance().getBridge();
        long threadTime;
        if (bridgeInstance.callBeforeBridge(invocation)) {
            // A blocked invocation skips the platform read, so the caller gets only what
            // resultBridge yields.
            if (!invocation.shouldBlock()) {
                try {
                    threadTime = 0;
                    if (bridgeInstance.getTp()) {
                        threadTime = System.nanoTime();
                    }
                    String wifiMactAddress = wifiInfo.getMacAddress();
                    if (bridgeInstance.getTp()) {
                        // Microseconds from the nanoTime delta; for example 1,200,000 ns gives
                        // 1200.
                        invocation.invokeTimeCost = (System.nanoTime() - threadTime) / 1000;
                    }
                    invocation.setResult(wifiMactAddress);
                } catch (Throwable ex) {
                    // The exception is kept on the invocation so callAfterBridge still sees this
                    // call.
                    invocation.setThrowable(ex);
                }
            }
            bridgeInstance.callAfterBridge(invocation);
            if (bridgeInstance.getTp()) {
                bridgeInstance.reportTimeCost(invocation);
            }
            // resultBridge must return a String or null, or this cast fails.
            return (String) bridgeInstance.resultBridge(invocation);
        } else {
            // Direct path taken when callBeforeBridge returns false; only the timing report
            // touches the bridge here.
            threadTime = 0;
            if (bridgeInstance.getTp()) {
                threadTime = System.nanoTime();
            }
            try {
                String wifiMactAddress = wifiInfo.getMacAddress();
                return wifiMactAddress;
            } finally {
                if (bridgeInstance.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - threadTime) / 1000;
                }
                if (bridgeInstance.getTp()) {
                    bridgeInstance.reportTimeCost(invocation);
                }
            }
        }
    }
}
