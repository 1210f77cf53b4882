/*
 * Each static method stands in for one android.content.ContextWrapper storage-directory getter and
 * takes the receiver as an explicit first argument. When ConfigManager reports the feature
 * disabled, it calls the real getter directly. Otherwise it builds an Invocation keyed by the
 * method signature and passes it to the shared bridge from AopManager. If the before hook claims
 * the call, the real getter runs unless the call is blocked, the after hook runs, and the value
 * comes from resultBridge. If the before hook declines, the getter runs directly. Timing is
 * measured in microseconds and reported only when getTp() is true.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.content;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

import java.io.File;

/**
 * Replacements for the storage-directory getters of android.content.ContextWrapper
 * that route each call through the AOP bridge.
 */
public class ContextWrapper extends AopBridge {

    /**
     * Every method below repeats this shape, so a change to the protocol has to be made in all
     * seven. The order is: before hook, then the real call unless blocked, then the after hook,
     * then time reporting, then resultBridge.
     */
    public static File getExternalCacheDir(android.content.ContextWrapper rcvr) throws Throwable {
        // The disabled path creates no Invocation and records no timing, so the bridge never sees
        // these calls.
        if (!ConfigManager.getInstance().isEnabled()) {
            return rcvr.getExternalCacheDir();
        }
        // The signature string includes the parameter types, which keeps the overloaded getters
        // distinct. This getter has no arguments, so the array is empty.
        Invocation invocation = new Invocation("android.content.ContextWrapper.getExternalCacheDir()", rcvr, new Object[]{});
        AopBridge aopBridge = AopManager.getInstance().getBridge();
        // A true result means the bridge takes over the call. In that case the return value, or
        // the thrown error, is decided by resultBridge rather than by the getter directly.
        if (aopBridge.callBeforeBridge(invocation)) {
            // When the call is blocked, the real getter is skipped and no result or throwable is
            // set here. Whatever resultBridge then returns comes only from what the hooks placed
            // on the invocation.
            if (!invocation.shouldBlock()) {
                try {
                    long start_ = 0;
                    // start_ stays 0 when timing is off. The matching check after the call then
                    // skips the subtraction, so no meaningless value is stored.
                    if (aopBridge.getTp()) {
                        start_ = System.nanoTime();
                    }
                    Object ret = rcvr.getExternalCacheDir();
                    if (aopBridge.getTp()) {
                        // nanoTime differences are divided by 1000 to give microseconds. For
                        // example, 2,500,000 ns becomes 2500, and any remainder below 1000 ns is
                        // truncated.
                        invocation.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    }
                    invocation.setResult(ret);
                } catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            aopBridge.callAfterBridge(invocation);
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
            // The cast requires resultBridge to yield a File or null. Any other object raises
            // ClassCastException at this point.
            return (File) aopBridge.resultBridge(invocation);
        } else {
            // start_ is declared outside the try block so the finally block can read it.
            long start_ = 0;
            try {
                if (aopBridge.getTp()) {
                    start_ = System.nanoTime();
                }
                return rcvr.getExternalCacheDir();
            } finally {
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                }
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
            }
        }
    }
    /**
     * This follows the same before/call/after protocol as getExternalCacheDir, but returns an
     * array. resultBridge must therefore produce a File[] or null.
     */
    public static File[] getExternalCacheDirs(android.content.ContextWrapper rcvr) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return rcvr.getExternalCacheDirs();
        }
        Invocation invocation = new Invocation("android.content.ContextWrapper.getExternalCacheDirs()", rcvr, new Object[]{});
        AopBridge aopBridge = AopManager.getInstance().getBridge();
        if (aopBridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    long start_ = 0;
                    if (aopBridge.getTp()) {
                        start_ = System.nanoTime();
                    }
                    // The result is stored as a plain Object, so the bridge may replace the array
                    // before the caller receives it.
                    Object ret = rcvr.getExternalCacheDirs();
                    if (aopBridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    }
                    invocation.setResult(ret);
                } catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            aopBridge.callAfterBridge(invocation);
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
            // A result of the wrong type from resultBridge, such as a single File, fails this cast
            // with ClassCastException.
            return (File[]) aopBridge.resultBridge(invocation);
        } else {
            long start_ = 0;
            try {
                if (aopBridge.getTp()) {
                    start_ = System.nanoTime();
                }
                // This uncaught path returns the platform's own array untouched, and the only
                // bridge involvement is timing.
                return rcvr.getExternalCacheDirs();
            } finally {
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                }
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
            }
        }
    }
    /**
     * The single String argument passes through the Invocation, so the before hook can see it and
     * replace it.
     */
    public static File getExternalFilesDir(android.content.ContextWrapper rcvr, String tag) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return rcvr.getExternalFilesDir(tag);
        }
        // The tag is stored as argument 0. It may be null, and null is placed into the array as it
        // is.
        Invocation invocation = new Invocation("android.content.ContextWrapper.getExternalFilesDir(java.lang.String)", rcvr, new Object[]{tag});
        AopBridge aopBridge = AopManager.getInstance().getBridge();
        if (aopBridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    long start_ = 0;
                    // The tag is re-read after the before hook so that a substituted value is the
                    // one passed to the getter. The read sits inside the try block, so a
                    // non-String replacement causes a ClassCastException that is stored as the
                    // invocation's throwable.
                    tag = (String) invocation.getArgL(0);
                    if (aopBridge.getTp()) {
                        start_ = System.nanoTime();
                    }
                    // This call uses the possibly replaced tag, not the caller's original value.
                    Object ret = rcvr.getExternalFilesDir(tag);
                    if (aopBridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    }
                    invocation.setResult(ret);
                } catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            aopBridge.callAfterBridge(invocation);
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
            return (File) aopBridge.resultBridge(invocation);
        } else {
            long start_ = 0;
            try {
                if (aopBridge.getTp()) {
                    start_ = System.nanoTime();
                }
                // The declined path ignores the Invocation's argument array and uses the caller's
                // original tag.
                return rcvr.getExternalFilesDir(tag);
            } finally {
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                }
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
            }
        }
    }
    /**
     * The array variant of getExternalFilesDir, with the same argument-substitution handling
     * through argument 0.
     */
    public static File[] getExternalFilesDirs(android.content.ContextWrapper rcvr, String tag) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return rcvr.getExternalFilesDirs(tag);
        }
        Invocation invocation = new Invocation("android.content.ContextWrapper.getExternalFilesDirs(java.lang.String)", rcvr, new Object[]{tag});
        AopBridge aopBridge = AopManager.getInstance().getBridge();
        if (aopBridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    long start_ = 0;
                    // As in getExternalFilesDir, re-reading after the before hook lets a hook's
                    // replacement tag take effect.
                    tag = (String) invocation.getArgL(0);
                    if (aopBridge.getTp()) {
                        start_ = System.nanoTime();
                    }
                    Object ret = rcvr.getExternalFilesDirs(tag);
                    if (aopBridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    }
                    invocation.setResult(ret);
                } catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            aopBridge.callAfterBridge(invocation);
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
            // The File[] cast is applied to whatever resultBridge returns, including a value set
            // by hooks on a blocked call.
            return (File[]) aopBridge.resultBridge(invocation);
        } else {
            long start_ = 0;
            try {
                if (aopBridge.getTp()) {
                    start_ = System.nanoTime();
                }
                // The original tag is used here because no substitution happens when the before
                // hook declines.
                return rcvr.getExternalFilesDirs(tag);
            } finally {
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                }
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
            }
        }
    }
    /**
     * This is the same no-argument protocol as getExternalCacheDirs, applied to the media
     * directories getter.
     */
    public static File[] getExternalMediaDirs(android.content.ContextWrapper rcvr) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return rcvr.getExternalMediaDirs();
        }
        Invocation invocation = new Invocation("android.content.ContextWrapper.getExternalMediaDirs()", rcvr, new Object[]{});
        AopBridge aopBridge = AopManager.getInstance().getBridge();
        if (aopBridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    long start_ = 0;
                    if (aopBridge.getTp()) {
                        start_ = System.nanoTime();
                    }
                    Object ret = rcvr.getExternalMediaDirs();
                    if (aopBridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    }
                    invocation.setResult(ret);
                } catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            aopBridge.callAfterBridge(invocation);
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
            // resultBridge's value must be a File[] or null to pass this cast.
            return (File[]) aopBridge.resultBridge(invocation);
        } else {
            long start_ = 0;
            try {
                if (aopBridge.getTp()) {
                    start_ = System.nanoTime();
                }
                return rcvr.getExternalMediaDirs();
            } finally {
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                }
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
            }
        }
    }
    /**
     * This is the same no-argument protocol as getExternalCacheDir, returning a single File.
     */
    public static File getObbDir(android.content.ContextWrapper rcvr) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return rcvr.getObbDir();
        }
        Invocation invocation = new Invocation("android.content.ContextWrapper.getObbDir()", rcvr, new Object[]{});
        AopBridge aopBridge = AopManager.getInstance().getBridge();
        if (aopBridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    long start_ = 0;
                    if (aopBridge.getTp()) {
                        start_ = System.nanoTime();
                    }
                    Object ret = rcvr.getObbDir();
                    if (aopBridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    }
                    invocation.setResult(ret);
                } catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            aopBridge.callAfterBridge(invocation);
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
            // The cast requires resultBridge to yield a File or null.
            return (File) aopBridge.resultBridge(invocation);
        } else {
            long start_ = 0;
            try {
                if (aopBridge.getTp()) {
                    start_ = System.nanoTime();
                }
                return rcvr.getObbDir();
            } finally {
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                }
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
            }
        }
    }
    /**
     * This is the same no-argument array protocol, applied to the OBB directories getter.
     */
    public static File[] getObbDirs(android.content.ContextWrapper rcvr) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return rcvr.getObbDirs();
        }
        Invocation invocation = new Invocation("android.content.ContextWrapper.getObbDirs()", rcvr, new Object[]{});
        AopBridge aopBridge = AopManager.getInstance().getBridge();
        if (aopBridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    long start_ = 0;
                    if (aopBridge.getTp()) {
                        start_ = System.nanoTime();
                    }
                    Object ret = rcvr.getObbDirs();
                    if (aopBridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    }
                    invocation.setResult(ret);
                } catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            aopBridge.callAfterBridge(invocation);
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
            // The cast requires resultBridge to yield a File[] or null.
            return (File[]) aopBridge.resultBridge(invocation);
        } else {
            long start_ = 0;
            try {
                if (aopBridge.getTp()) {
                    start_ = System.nanoTime();
                }
                // The timing logic below matches every other declined path, so latency is reported
                // whether the call was intercepted or not.
                return rcvr.getObbDirs();
            } finally {
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                }
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
            }
        }
    }

}
