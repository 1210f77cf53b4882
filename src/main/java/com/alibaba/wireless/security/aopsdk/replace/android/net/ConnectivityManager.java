package com.alibaba.wireless.security.aopsdk.replace.android.net;

import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Replacement for calls to android.net.ConnectivityManager that routes them through the AOP bridge:
 * getLinkProperties
 * getActiveNetworkInfo
 */
public class ConnectivityManager extends AopBridge {
    /**
     * With the config disabled this delegates at once and never creates an Invocation or looks up
     * the bridge.
     */
    public static NetworkInfo getActiveNetworkInfo(android.net.ConnectivityManager connectivityManager) throws Throwable {
        //do nothing if disabled
        if (!ConfigManager.getInstance().isEnabled()) {
            return connectivityManager.getActiveNetworkInfo();
        }
        // The signature string and the empty argument array identify this call to the bridge, and
        // the target manager travels with it.
        Invocation invocation = new Invocation("android.net.ConnectivityManager.getActiveNetworkInfo()", connectivityManager, new Object[]{});
        AopBridge bridgeInstance = AopManager.getInstance().getBridge();
        long threadTime;
        // Hooked path: the real call, its outcome and the after hook all share this one
        // Invocation.
        if (bridgeInstance.callBeforeBridge(invocation)) {
            // When the invocation is marked to block, the platform is never queried and the return
            // value comes only from resultBridge.
            if (!invocation.shouldBlock()) {
                try {
                    threadTime = 0;
                    if (bridgeInstance.getTp()) {
                        threadTime = System.nanoTime();
                    }
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (bridgeInstance.getTp()) {
                        // Dividing the nanoTime delta by 1000 gives microseconds: 2,500,000 ns
                        // becomes 2500, and any call under 1 µs records 0 because the division
                        // truncates.
                        invocation.invokeTimeCost = (System.nanoTime() - threadTime) / 1000;
                    }
                    invocation.setResult(networkInfo);
                } catch (Throwable ex) {
                    invocation.setThrowable(ex);
                }
            }
            bridgeInstance.callAfterBridge(invocation);
            if (bridgeInstance.getTp()) {
                bridgeInstance.reportTimeCost(invocation);
            }
            // The cast requires resultBridge to yield a NetworkInfo or null; any other type fails
            // with ClassCastException.
            return (NetworkInfo) bridgeInstance.resultBridge(invocation);
        } else {
            // Unhooked path: the call uses the caller's argument directly, and the finally block
            // records and reports timing even when the call throws.
            threadTime = 0;
            if (bridgeInstance.getTp()) {
                threadTime = System.nanoTime();
            }
            try {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo;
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

    public static LinkProperties getLinkProperties(android.net.ConnectivityManager connectivityManager, Network network) throws Throwable {
        //do nothing if disabled
        if (!ConfigManager.getInstance().isEnabled()) {
            return connectivityManager.getLinkProperties(network);
        }
        Invocation invocation = new Invocation("android.net.ConnectivityManager.getLinkProperties(android.net.Network)", connectivityManager, new Object[]{network});
        AopBridge bridgeInstance = AopManager.getInstance().getBridge();
        long threadTime;
        if (bridgeInstance.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // The network is read back from the invocation rather than the parameter, so
                    // the value the invocation holds after callBeforeBridge is the one passed to
                    // the platform.
                    Network network2 = (Network) invocation.getArgL(0);
                    threadTime = 0;
                    if (bridgeInstance.getTp()) {
                        threadTime = System.nanoTime();
                    }
                    LinkProperties linkProperties = connectivityManager.getLinkProperties(network2);
                    if (bridgeInstance.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - threadTime) / 1000;
                    }
                    invocation.setResult(linkProperties);
                } catch (Throwable ex) {
                    invocation.setThrowable(ex);
                }
            }
            bridgeInstance.callAfterBridge(invocation);
            if (bridgeInstance.getTp()) {
                bridgeInstance.reportTimeCost(invocation);
            }
            // resultBridge must yield a LinkProperties or null for this cast to succeed.
            return (LinkProperties) bridgeInstance.resultBridge(invocation);
        } else {
            threadTime = 0;
            if (bridgeInstance.getTp()) {
                threadTime = System.nanoTime();
            }
            try {
                // The original parameter is used here because no before hook ran on this path.
                LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                return linkProperties;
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
