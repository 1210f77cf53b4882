/*
 * Wraps three BluetoothLeScanner.startScan overloads so that each call can pass through the shared
 * AopBridge hook pipeline. When ConfigManager reports the feature disabled, the call goes straight
 * to the real scanner and nothing else happens. Otherwise an Invocation records the method
 * signature, the scanner and the arguments. If the bridge's before-hook accepts it, the arguments
 * are read back from it, the real scan runs unless blocked, and the after-hook and result bridge
 * decide what the caller gets. If the before-hook declines, the real call runs directly, and its
 * elapsed time is still reported when timing is on.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.bluetooth.le;

import android.app.PendingIntent;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

import java.util.List;

/**
 * Each static method takes the real scanner as its first parameter, followed by the original
 * call's arguments in order, and mirrors the wrapped overload's return type.
 */
public class BluetoothLeScanner extends AopBridge {

    /**
     * PendingIntent overload, the only one here with a result: the int from startScan travels
     * boxed through the Invocation, and the caller gets 0 when the result bridge hands back null.
     */
    public static int startScan(android.bluetooth.le.BluetoothLeScanner owner, List arg1, ScanSettings arg2, PendingIntent arg3) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return owner.startScan(arg1, arg2, arg3);
        }
        // The Object[] order must match the getArgL indices read below (0 = filters list, 1 =
        // settings, 2 = PendingIntent).
        Invocation invocation = new Invocation(
            "android.bluetooth.le.BluetoothLeScanner.startScan(java.util.List,android.bluetooth.le.ScanSettings,android.app.PendingIntent)",
            owner,
            new Object[]{
                arg1, arg2, arg3}
        );
        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // The arguments are re-read from the Invocation rather than reused, so any
                    // replacement made by the before-hook reaches the real call.
                    arg1 = (java.util.List)invocation.getArgL(0);
                    arg2 = (android.bluetooth.le.ScanSettings)invocation.getArgL(1);
                    arg3 = (android.app.PendingIntent)invocation.getArgL(2);
                    // When timing is off, s stays 0 and the elapsed time is never computed; when
                    // on, the difference is in nanoseconds and is divided by 1000 into whole
                    // microseconds, e.g. 2,500,000 ns gives 2500, and 999 ns truncates to 0.
                    long s = bridge.getTp() ? System.nanoTime() : 0;
                    int origin = owner.startScan(arg1, arg2, arg3);
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
                    }
                    invocation.setResult(origin);
                } catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            // The after-hook runs on every accepted path: blocked, successful or failed.
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            Object obj = bridge.resultBridge(invocation);
            // Unboxing a null Integer would throw, so null is turned into 0 instead.
            if (obj != null) {
                return (java.lang.Integer)obj;
            }
            return 0;
        }
        // Fallback when the before-hook declines: the finally block still records and reports the
        // cost when the real call throws.
        long s = bridge.getTp() ? System.nanoTime() : 0;
        try {
            int result = owner.startScan(arg1, arg2, arg3);
            return result;
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
    }

    /**
     * Callback-only overload; setResult(null) marks completion of a void call, and resultBridgeV
     * finishes the pipeline without producing a value.
     */
    public static void startScan(android.bluetooth.le.BluetoothLeScanner owner, ScanCallback arg1) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            owner.startScan(arg1);
            return;
        }
        Invocation invocation = new Invocation(
            "android.bluetooth.le.BluetoothLeScanner.startScan(android.bluetooth.le.ScanCallback)",
            owner,
            new Object[]{
                arg1}
        );
        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    arg1 = (android.bluetooth.le.ScanCallback)invocation.getArgL(0);
                    long s = bridge.getTp() ? System.nanoTime() : 0;
                    owner.startScan(arg1);
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
                    }
                    invocation.setResult(null);
                } catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            bridge.resultBridgeV(invocation);
            return;
        }
        long s = bridge.getTp() ? System.nanoTime() : 0;
        try {
            owner.startScan(arg1);
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
    }

    /**
     * Same flow as the callback-only overload, but with a filter list and settings, read back from
     * indices 0 and 1 before the callback at index 2.
     */
    public static void startScan(android.bluetooth.le.BluetoothLeScanner owner, List arg1, ScanSettings arg2, ScanCallback arg3) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            owner.startScan(arg1, arg2, arg3);
            return;
        }
        Invocation invocation = new Invocation(
            "android.bluetooth.le.BluetoothLeScanner.startScan(java.util.List,android.bluetooth.le.ScanSettings,android.bluetooth.le.ScanCallback)",
            owner,
            new Object[]{
                arg1, arg2, arg3}
        );
        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    arg1 = (java.util.List)invocation.getArgL(0);
                    arg2 = (android.bluetooth.le.ScanSettings)invocation.getArgL(1);
                    arg3 = (android.bluetooth.le.ScanCallback)invocation.getArgL(2);
                    long s = bridge.getTp() ? System.nanoTime() : 0;
                    owner.startScan(arg1, arg2, arg3);
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
                    }
                    invocation.setResult(null);
                } catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            bridge.resultBridgeV(invocation);
            return;
        }
        long s = bridge.getTp() ? System.nanoTime() : 0;
        try {
            owner.startScan(arg1, arg2, arg3);
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
    }
}
