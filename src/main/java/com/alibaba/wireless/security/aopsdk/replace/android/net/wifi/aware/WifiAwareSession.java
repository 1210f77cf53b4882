/*
 * Routes WifiAwareSession.publish and subscribe through the SDK's AOP bridge in the same way as
 * the attach wrappers. A disabled config forwards the call directly. Otherwise an Invocation
 * carrying the session, the config, the DiscoverySessionCallback and the Handler is offered to
 * callBeforeBridge. When the bridge intercepts, the arguments are read back, the real call runs
 * unless blocked, and the outcome flows through callAfterBridge, an optional time report and
 * resultBridgeV. When it does not, the platform method runs directly and only timing is recorded.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.net.wifi.aware;

import android.net.wifi.aware.DiscoverySessionCallback;
import android.net.wifi.aware.PublishConfig;
import android.net.wifi.aware.SubscribeConfig;
import android.os.Handler;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

public class WifiAwareSession extends AopBridge {
    /**
     * Argument indices 0, 1 and 2 hold the PublishConfig, the callback and the Handler.
     */
    public static void publish(android.net.wifi.aware.WifiAwareSession wifiAwareSession, PublishConfig publishConfig, DiscoverySessionCallback discoverySessionCallback, Handler handler) throws Throwable {
        if(!ConfigManager.getInstance().isEnabled()){
            wifiAwareSession.publish(publishConfig, discoverySessionCallback, handler);
            return;
        }
        
        // The string differs from the subscribe one only in method name and config type, so it is
        // what distinguishes the two calls in the Invocation.
        final Invocation invocation = new Invocation("android.net.wifi.aware.WifiAwareSession.publish(android.net.wifi.aware.PublishConfig,android.net.wifi.aware.DiscoverySessionCallback,android.os.Handler)",
                wifiAwareSession, new Object[]{publishConfig, discoverySessionCallback, handler});

        AopBridge aopBridge = AopManager.getInstance().getBridge();
        long tpStart = 0l;
        // The order on this path is before hook, optional real call, after hook, time report, then
        // resultBridgeV; moving the real call after callAfterBridge would hide its result or error
        // from that hook.
        if (aopBridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // The casts expect a PublishConfig at index 0; a wrong type raises
                    // ClassCastException, which the catch below stores as the invocation's
                    // throwable.
                    publishConfig = (PublishConfig)invocation.getArgL(0);
                    discoverySessionCallback = (DiscoverySessionCallback)invocation.getArgL(1);
                    handler = (Handler)invocation.getArgL(2);
                    if (aopBridge.getTp()) {
                        tpStart = System.nanoTime();
                    }
                    wifiAwareSession.publish(publishConfig, discoverySessionCallback, handler);
                    if (aopBridge.getTp()) {
                        // Only the platform call is timed, not the hooks; a 40,000 ns call is
                        // stored as 40 microseconds.
                        invocation.invokeTimeCost = (System.nanoTime() - tpStart)/1000;
                    }
                    invocation.setResult(null);
                } catch (final Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            aopBridge.callAfterBridge(invocation);
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
            aopBridge.resultBridgeV(invocation);
        } else {
            // No before or after hook runs here, yet the Invocation built above still carries the
            // time cost to reportTimeCost.
            if (aopBridge.getTp()) {
                tpStart = System.nanoTime();
            }
            try {
                wifiAwareSession.publish(publishConfig, discoverySessionCallback, handler);
            } catch (final Throwable throwable) {
                try {
                    // The finally reports timing even on failure, then the same throwable leaves
                    // the method unchanged.
                    throw throwable;
                } finally {
                    if (aopBridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - tpStart)/1000;
                    }
                    if (aopBridge.getTp()) {
                        aopBridge.reportTimeCost(invocation);
                    }
                }
            }
            if (aopBridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - tpStart)/1000;
            }
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
        }
    }

    /**
     * subscribe mirrors publish step for step, with a SubscribeConfig at index 0.
     */
    public static void subscribe(android.net.wifi.aware.WifiAwareSession wifiAwareSession, SubscribeConfig subscribeConfig, DiscoverySessionCallback discoverySessionCallback, Handler handler) throws Throwable {
        if(!ConfigManager.getInstance().isEnabled()){
            wifiAwareSession.subscribe(subscribeConfig, discoverySessionCallback, handler);
            return;
        }
        
        final Invocation invocation = new Invocation("android.net.wifi.aware.WifiAwareSession.subscribe(android.net.wifi.aware.SubscribeConfig,android.net.wifi.aware.DiscoverySessionCallback,android.os.Handler)",
                wifiAwareSession, new Object[]{subscribeConfig, discoverySessionCallback, handler});

        AopBridge aopBridge = AopManager.getInstance().getBridge();
        long tpStart = 0l;
        if (aopBridge.callBeforeBridge(invocation)) {
            // A blocked subscribe is never passed to the platform, so this call does not hand the
            // callback or Handler to the session.
            if (!invocation.shouldBlock()) {
                try {
                    // Reading the three arguments back before the timer starts keeps the casts out
                    // of invokeTimeCost.
                    subscribeConfig = (SubscribeConfig)invocation.getArgL(0);
                    discoverySessionCallback = (DiscoverySessionCallback)invocation.getArgL(1);
                    handler = (Handler)invocation.getArgL(2);
                    if (aopBridge.getTp()) {
                        tpStart = System.nanoTime();
                    }
                    wifiAwareSession.subscribe(subscribeConfig, discoverySessionCallback, handler);
                    if (aopBridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - tpStart)/1000;
                    }
                    invocation.setResult(null);
                } catch (final Throwable throwable) {
                    // The throwable is kept in the invocation for callAfterBridge and
                    // resultBridgeV instead of being thrown here.
                    invocation.setThrowable(throwable);
                }
            }
            aopBridge.callAfterBridge(invocation);
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
            aopBridge.resultBridgeV(invocation);
        } else {
            if (aopBridge.getTp()) {
                tpStart = System.nanoTime();
            }
            try {
                wifiAwareSession.subscribe(subscribeConfig, discoverySessionCallback, handler);
            } catch (final Throwable throwable) {
                try {
                    throw throwable;
                } finally {
                    if (aopBridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - tpStart)/1000;
                    }
                    if (aopBridge.getTp()) {
                        aopBridge.reportTimeCost(invocation);
                    }
                }
            }
            // Reached only when subscribe returned normally, since a failure was rethrown above.
            if (aopBridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - tpStart)/1000;
            }
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
        }
    }
}
