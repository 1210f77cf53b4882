/*
 * Routes calls to android.os.Environment's directory getters through an AOP bridge that can watch,
 * time, block or change them. Each method first asks ConfigManager whether interception is
 * enabled; if not, it calls the platform method directly and nothing else happens. Otherwise it
 * builds an Invocation keyed by the platform method's signature string and gets the shared bridge
 * from AopManager. Then callBeforeBridge picks one of two paths: a hooked path ending in
 * callAfterBridge and resultBridge, or a direct call that is only timed. All four methods repeat
 * this shape, so a change to one should be made to all.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.os;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

import java.io.File;

public class Environment extends AopBridge {
    public Environment() {
    }

    /**
     * The order is fixed: before hook, optional real call, after hook, time report, then
     * resultBridge gives the value returned. No Invocation is built when interception is disabled.
     */
    public static File getExternalStorageDirectory() throws Throwable {
        // When disabled, no Invocation is built and no timing is done, so the platform call's own
        // result or exception reaches the caller unchanged.
        if (!ConfigManager.getInstance().isEnabled()) {
            return android.os.Environment.getExternalStorageDirectory();
        } else {
            Object[] args = new Object[0];
            // The target is null because the platform method is static; the empty args array
            // matches the empty parameter list in the signature string.
            Invocation invocation = new Invocation("android.os.Environment.getExternalStorageDirectory()", (Object)null, args);
            AopBridge bridge = AopManager.getInstance().getBridge();
            // A true result sends the call through the after hook and resultBridge; false falls to
            // the plain timed call below.
            if (bridge.callBeforeBridge(invocation)) {
                // When the invocation is marked blocked, the real call is skipped and no result or
                // throwable is set here, but the after hook and resultBridge still run, so they
                // decide what a blocked call returns.
                if (!invocation.shouldBlock()) {
                    try {
                        long t1 = 0L;
                        if (bridge.getTp()) {
                            // t1 is set only when getTp() is true, so an untimed call never reads
                            // the clock.
                            t1 = System.nanoTime();
                        }

                        File res = android.os.Environment.getExternalStorageDirectory();
                        if (bridge.getTp()) {
                            long t2 = System.nanoTime();
                            // Nanoseconds divided by 1000 give whole microseconds, truncated:
                            // 2,500,400 ns becomes 2500, and anything under 1000 ns becomes 0.
                            invocation.invokeTimeCost = (t2 - t1) / 1000L;
                        }

                        invocation.setResult(res);
                    } catch (Throwable e) {
                        // A failure in the real call is stored on the invocation, not thrown here,
                        // so the after hook still runs; whether it reaches the caller is left to
                        // resultBridge.
                        invocation.setThrowable(e);
                    }
                }

                // Runs on every hooked path: after success, after a stored throwable, and when
                // blocked.
                bridge.callAfterBridge(invocation);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }

                // The cast is unchecked until run time, so whatever resultBridge yields must be a
                // File or null.
                return (File)bridge.resultBridge(invocation);
            } else {
                // Direct path: the real call runs with the caller's own arguments and its result
                // is returned as is. The invocation is kept only to carry the time cost.
                try {
                    long t1 = 0L;
                    if (bridge.getTp()) {
                        t1 = System.nanoTime();
                    }

                    File res;
                    try {
                        res = android.os.Environment.getExternalStorageDirectory();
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

                    return res;
                } finally {
                    // Because this is in finally, the time report happens whether the call
                    // returned or threw.
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }

                }
            }
        }
    }

    /**
     * Same flow as getExternalStorageDirectory, with the single String argument carried in the
     * invocation's args at index 0.
     */
    public static File getExternalStoragePublicDirectory(String type) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return android.os.Environment.getExternalStoragePublicDirectory(type);
        } else {
            Object[] args = new Object[]{type};
            Invocation invocation = new Invocation("android.os.Environment.getExternalStoragePublicDirectory(java.lang.String)", (Object)null, args);
            AopBridge bridge = AopManager.getInstance().getBridge();
            if (bridge.callBeforeBridge(invocation)) {
                if (!invocation.shouldBlock()) {
                    try {
                        // The argument is read back from the invocation after callBeforeBridge, so
                        // the real call gets whatever the invocation holds at index 0, which may
                        // differ from what the caller passed.
                        type = (String)invocation.getArgL(0);
                        long t1 = 0L;
                        if (bridge.getTp()) {
                            t1 = System.nanoTime();
                        }

                        File res = android.os.Environment.getExternalStoragePublicDirectory(type);
                        if (bridge.getTp()) {
                            long t2 = System.nanoTime();
                            invocation.invokeTimeCost = (t2 - t1) / 1000L;
                        }

                        invocation.setResult(res);
                    } catch (Throwable e) {
                        invocation.setThrowable(e);
                    }
                }

                bridge.callAfterBridge(invocation);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }

                return (File)bridge.resultBridge(invocation);
            } else {
                try {
                    long t1 = 0L;
                    if (bridge.getTp()) {
                        t1 = System.nanoTime();
                    }

                    File res;
                    try {
                        // Unlike the hooked path, this uses the caller's original type, since the
                        // invocation's args are not read back.
                        res = android.os.Environment.getExternalStoragePublicDirectory(type);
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

                    return res;
                } finally {
                    if (bridge.getTp()) {
                        // Reported in finally, so the time recorded in the catch above is reported
                        // too when the call throws.
                        bridge.reportTimeCost(invocation);
                    }

                }
            }
        }
    }

    /**
     * Same flow as getExternalStorageDirectory, with no arguments and a null target.
     */
    public static File getRootDirectory() throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return android.os.Environment.getRootDirectory();
        } else {
            Object[] args = new Object[0];
            Invocation invocation = new Invocation("android.os.Environment.getRootDirectory()", (Object)null, args);
            AopBridge bridge = AopManager.getInstance().getBridge();
            if (bridge.callBeforeBridge(invocation)) {
                if (!invocation.shouldBlock()) {
                    try {
                        long t1 = 0L;
                        if (bridge.getTp()) {
                            t1 = System.nanoTime();
                        }

                        File res = android.os.Environment.getRootDirectory();
                        if (bridge.getTp()) {
                            long t2 = System.nanoTime();
                            invocation.invokeTimeCost = (t2 - t1) / 1000L;
                        }

                        invocation.setResult(res);
                    } catch (Throwable e) {
                        invocation.setThrowable(e);
                    }
                }

                bridge.callAfterBridge(invocation);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }

                return (File)bridge.resultBridge(invocation);
            } else {
                try {
                    long t1 = 0L;
                    if (bridge.getTp()) {
                        t1 = System.nanoTime();
                    }

                    File res;
                    try {
                        res = android.os.Environment.getRootDirectory();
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

                    return res;
                } finally {
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }

                }
            }
        }
    }

    /**
     * Same no-argument flow as getRootDirectory, wrapping the platform getStorageDirectory.
     */
    public static File getStorageDirectory() throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return android.os.Environment.getStorageDirectory();
        } else {
            Object[] args = new Object[0];
            Invocation invocation = new Invocation("android.os.Environment.getStorageDirectory()", (Object)null, args);
            AopBridge bridge = AopManager.getInstance().getBridge();
            if (bridge.callBeforeBridge(invocation)) {
                if (!invocation.shouldBlock()) {
                    try {
                        long t1 = 0L;
                        if (bridge.getTp()) {
                            t1 = System.nanoTime();
                        }

                        File res = android.os.Environment.getStorageDirectory();
                        if (bridge.getTp()) {
                            long t2 = System.nanoTime();
                            invocation.invokeTimeCost = (t2 - t1) / 1000L;
                        }

                        invocation.setResult(res);
                    } catch (Throwable e) {
                        invocation.setThrowable(e);
                    }
                }

                bridge.callAfterBridge(invocation);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }

                return (File)bridge.resultBridge(invocation);
            } else {
                try {
                    long t1 = 0L;
                    if (bridge.getTp()) {
                        t1 = System.nanoTime();
                    }

                    File res;
                    try {
                        res = android.os.Environment.getStorageDirectory();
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

                    return res;
                } finally {
                    if (bridge.getTp()) {
                        // Last step of the direct path on both normal return and exception.
                        bridge.reportTimeCost(invocation);
                    }

                }
            }
        }
    }
}
