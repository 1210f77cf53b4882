/*
 * Wraps the two WifiAwareManager.attach overloads so each call can go through the SDK's AOP bridge
 * instead of straight to the platform. When ConfigManager reports the SDK disabled, a wrapper just
 * forwards the call. Otherwise it packs the receiver and arguments into an Invocation named by the
 * full method signature and asks callBeforeBridge whether to intercept. If it intercepts, the real
 * attach runs unless the invocation is blocked, and then callAfterBridge, an optional time report
 * and resultBridgeV follow in that order. If it does not, attach runs directly with only optional
 * timing around it.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.net.wifi.aware;

import android.net.wifi.aware.AttachCallback;
import android.net.wifi.aware.IdentityChangedListener;
import android.os.Handler;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Static wrappers take the platform WifiAwareManager as their first parameter, turning an instance
 * call into a static one.
 */
public class WifiAwareManager extends AopBridge {
    /**
     * Overload with an IdentityChangedListener; the flow matches the two-argument overload below
     * except for argument count and indices.
     */
    public static void attach(android.net.wifi.aware.WifiAwareManager wifiAwareManager, AttachCallback attachCallback, IdentityChangedListener identityChangedListener, Handler handler) throws Throwable {
        // A disabled config skips the Invocation entirely, so no hooks run and no time cost is
        // recorded.
        if(!ConfigManager.getInstance().isEnabled()){
            wifiAwareManager.attach(attachCallback, identityChangedListener, handler);
            return;
        }
        
        // The argument array order (callback, listener, handler) must match the getArgL indices 0,
        // 1 and 2 used below.
        final Invocation invocation = new Invocation("android.net.wifi.aware.WifiAwareManager.attach(android.net.wifi.aware.AttachCallback,android.net.wifi.aware.IdentityChangedListener,android.os.Handler)",
                wifiAwareManager, new Object[]{attachCallback, identityChangedListener, handler});

        AopBridge aopBridge = AopManager.getInstance().getBridge();
        long tpStart = 0l;
        // A true result means the bridge takes over: hooks run around the call and the outcome is
        // carried in the invocation rather than thrown here.
        if (aopBridge.callBeforeBridge(invocation)) {
            // When blocked, attach is never called, but callAfterBridge and resultBridgeV still
            // run.
            if (!invocation.shouldBlock()) {
                try {
                    // Arguments are read back from the invocation, so whatever values it holds
                    // after the before hook are the ones passed to attach, not the original
                    // parameters.
                    attachCallback = (AttachCallback)invocation.getArgL(0);
                    identityChangedListener = (IdentityChangedListener)invocation.getArgL(1);
                    handler = (Handler)invocation.getArgL(2);
                    if (aopBridge.getTp()) {
                        tpStart = System.nanoTime();
                    }
                    wifiAwareManager.attach(attachCallback, identityChangedListener, handler);
                    if (aopBridge.getTp()) {
                        // Elapsed nanoseconds divided by 1000 give microseconds; for example,
                        // 2,500,000 ns is stored as 2500.
                        invocation.invokeTimeCost = (System.nanoTime() - tpStart)/1000;
                    }
                    // attach returns void, so success is recorded as a null result.
                    invocation.setResult(null);
                } catch (final Throwable throwable) {
                    // The failure is stored, not thrown, so callAfterBridge sees it before
                    // resultBridgeV receives the invocation last.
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
                wifiAwareManager.attach(attachCallback, identityChangedListener, handler);
            } catch (final Throwable throwable) {
                try {
                    // Rethrowing inside try lets the finally record and report the elapsed time
                    // before the original throwable propagates, so the code after this catch runs
                    // only on success.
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
     * Two-argument attach; the callback sits at index 0 and the Handler at index 1, and the steps
     * otherwise match the overload above.
     */
    public static void attach(android.net.wifi.aware.WifiAwareManager wifiAwareManager, AttachCallback attachCallback, Handler handler) throws Throwable {
        if(!ConfigManager.getInstance().isEnabled()){
            wifiAwareManager.attach(attachCallback, handler);
            return;
        }
        
        final Invocation invocation = new Invocation("android.net.wifi.aware.WifiAwareManager.attach(android.net.wifi.aware.AttachCallback,android.os.Handler)",
                wifiAwareManager, new Object[]{attachCallback, handler});

        AopBridge aopBridge = AopManager.getInstance().getBridge();
        long tpStart = 0l;
        if (aopBridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    attachCallback = (AttachCallback)invocation.getArgL(0);
                    handler = (Handler)invocation.getArgL(1);
                    if (aopBridge.getTp()) {
                        tpStart = System.nanoTime();
                    }
                    wifiAwareManager.attach(attachCallback, handler);
                    if (aopBridge.getTp()) {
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
            // Called last on the intercepted path, after timing has been reported.
            aopBridge.resultBridgeV(invocation);
        } else {
            if (aopBridge.getTp()) {
                tpStart = System.nanoTime();
            }
            try {
                wifiAwareManager.attach(attachCallback, handler);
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
            if (aopBridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - tpStart)/1000;
            }
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
        }
    }
}
