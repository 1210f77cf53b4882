/*
 * Replaces reads of platform Build identity fields, the serial getter and two Build.VERSION fields
 * with static methods that pass each read through an interception bridge. Every method keeps the
 * same order. If the global config switch is off, it returns the platform value directly.
 * Otherwise it builds an Invocation with a label, a null target and no arguments, and asks the
 * bridge's before hook. It then blocks, reads the real value in a timed span, or passes straight
 * through. On the hooked paths, the after hook, optional time reporting and resultBridge settle
 * the returned string.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.os;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Every method here is static and gets its working bridge from AopManager on each call instead of
 * acting as the bridge itself.
 */
public class Build extends AopBridge {
    /**
     * There are three outcomes after the switch check. A blocked read never touches the field, so
     * the value comes only from resultBridge. An intercepted read stores the real value, runs the
     * after hook and then returns what resultBridge gives. A declined read returns the field
     * unaltered, with timing reported.
     */
    public static java.lang.String getBRAND() throws Throwable {
        // With the switch off, no Invocation is built and no bridge is fetched, so nothing is
        // hooked or reported.
        if (!ConfigManager.getInstance().isEnabled()) {
            return android.os.Build.BRAND;
        }
        // The target is null because the wrapped value is static, and the argument array is empty.
        // The label string is what tells this Invocation apart from those made by the other
        // getters.
        Invocation i = new Invocation("android.os.Build.getBRAND", null, new Object[]{});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        // A false return means the bridge only takes part in timing; see the else branch.
        if(bridge.callBeforeBridge(i))
        {
            // Blocking skips the field read, so this method sets no invokeTimeCost before
            // reporting. The after hook still runs, so each before call is matched by an after
            // call.
            if (i.shouldBlock()) {
                bridge.callAfterBridge(i);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(i);
                }
                // The cast requires resultBridge to yield a String or null. Any other type throws
                // ClassCastException here.
                return (java.lang.String)bridge.resultBridge(i);
            }
            try {
                // Timing starts only when getTp is true and covers just the read, not the hooks.
                if (bridge.getTp()) {
                    startTime = System.nanoTime();
                }
                String resultObj = android.os.Build.BRAND;
                if (bridge.getTp()) {
                    long endTime = System.nanoTime();
                    // The nanosecond difference over 1000 gives microseconds by integer division:
                    // a 2,400 ns read stores 2, and an 800 ns read stores 0.
                    i.invokeTimeCost = (endTime - startTime) / 1000;
                }
                // The real value is stored on the Invocation instead of being returned. The after
                // hook can then see it, and resultBridge decides what the caller gets.
                i.setResult(resultObj);
            } catch(Throwable t) {
                // A failure is stored, not thrown, so the after hook still runs. Whether the
                // caller sees the failure depends on resultBridge.
                i.setThrowable(t);
            }
            bridge.callAfterBridge(i);
            if (bridge.getTp()) {
                bridge.reportTimeCost(i);
            }
            return (java.lang.String)bridge.resultBridge(i);
        } else {
            // On the declined path the hooks are skipped and the caller gets the unaltered field
            // value.
            if (bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                String resultObj = android.os.Build.BRAND;
                return resultObj;
            } catch(Throwable t) {
                throw t;
            } finally {
                // The finally block runs on both return and throw, so a report is made even when
                // the read fails.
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

    /**
     * Same flow as getBRAND for the CPU_ABI field, with only the label and the field read
     * differing. A change to the shared flow has to be repeated in each getter in this class.
     */
    public static java.lang.String getCPU_ABI() throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return android.os.Build.CPU_ABI;
        }
        // The label follows the same "get" plus field-name pattern as the other field getters.
        Invocation i = new Invocation("android.os.Build.getCPU_ABI", null, new Object[]{});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if(bridge.callBeforeBridge(i))
        {
            if (i.shouldBlock()) {
                bridge.callAfterBridge(i);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(i);
                }
                return (java.lang.String)bridge.resultBridge(i);
            }
            try {
                if (bridge.getTp()) {
                    startTime = System.nanoTime();
                }
                String resultObj = android.os.Build.CPU_ABI;
                if (bridge.getTp()) {
                    long endTime = System.nanoTime();
                    i.invokeTimeCost = (endTime - startTime) / 1000;
                }
                i.setResult(resultObj);
            } catch(Throwable t) {
                i.setThrowable(t);
            }
            bridge.callAfterBridge(i);
            if (bridge.getTp()) {
                bridge.reportTimeCost(i);
            }
            // Both the blocked and the intercepted branches call the after hook before
            // resultBridge, so the hook has run before the returned value is settled on those
            // paths.
            return (java.lang.String)bridge.resultBridge(i);
        } else {
            if (bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                String resultObj = android.os.Build.CPU_ABI;
                return resultObj;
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

    /**
     * MANUFACTURER read through the same three-way flow. On the blocked and intercepted paths the
     * returned string comes from resultBridge, so it may differ from the platform value.
     */
    public static java.lang.String getMANUFACTURER() throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return android.os.Build.MANUFACTURER;
        }
        Invocation i = new Invocation("android.os.Build.getMANUFACTURER", null, new Object[]{});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if(bridge.callBeforeBridge(i))
        {
            if (i.shouldBlock()) {
                bridge.callAfterBridge(i);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(i);
                }
                return (java.lang.String)bridge.resultBridge(i);
            }
            try {
                if (bridge.getTp()) {
                    startTime = System.nanoTime();
                }
                String resultObj = android.os.Build.MANUFACTURER;
                if (bridge.getTp()) {
                    long endTime = System.nanoTime();
                    i.invokeTimeCost = (endTime - startTime) / 1000;
                }
                i.setResult(resultObj);
            } catch(Throwable t) {
                i.setThrowable(t);
            }
            bridge.callAfterBridge(i);
            if (bridge.getTp()) {
                bridge.reportTimeCost(i);
            }
            return (java.lang.String)bridge.resultBridge(i);
        } else {
            if (bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                String resultObj = android.os.Build.MANUFACTURER;
                return resultObj;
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

    /**
     * MODEL read under the shared flow. The switch is checked on every call, so toggling it
     * between calls leaves some reads hooked and others plain.
     */
    public static java.lang.String getMODEL() throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return android.os.Build.MODEL;
        }
        Invocation i = new Invocation("android.os.Build.getMODEL", null, new Object[]{});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if(bridge.callBeforeBridge(i))
        {
            if (i.shouldBlock()) {
                bridge.callAfterBridge(i);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(i);
                }
                return (java.lang.String)bridge.resultBridge(i);
            }
            try {
                if (bridge.getTp()) {
                    startTime = System.nanoTime();
                }
                String resultObj = android.os.Build.MODEL;
                if (bridge.getTp()) {
                    long endTime = System.nanoTime();
                    i.invokeTimeCost = (endTime - startTime) / 1000;
                }
                i.setResult(resultObj);
            } catch(Throwable t) {
                i.setThrowable(t);
            }
            bridge.callAfterBridge(i);
            if (bridge.getTp()) {
                bridge.reportTimeCost(i);
            }
            return (java.lang.String)bridge.resultBridge(i);
        } else {
            if (bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                String resultObj = android.os.Build.MODEL;
                return resultObj;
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

    /**
     * PRODUCT read through the shared flow. The bridge is fetched from AopManager on each call
     * rather than kept, so a different bridge takes effect on the next call.
     */
    public static java.lang.String getPRODUCT() throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return android.os.Build.PRODUCT;
        }
        Invocation i = new Invocation("android.os.Build.getPRODUCT", null, new Object[]{});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if(bridge.callBeforeBridge(i))
        {
            if (i.shouldBlock()) {
                bridge.callAfterBridge(i);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(i);
                }
                return (java.lang.String)bridge.resultBridge(i);
            }
            try {
                if (bridge.getTp()) {
                    startTime = System.nanoTime();
                }
                String resultObj = android.os.Build.PRODUCT;
                if (bridge.getTp()) {
                    long endTime = System.nanoTime();
                    i.invokeTimeCost = (endTime - startTime) / 1000;
                }
                i.setResult(resultObj);
            } catch(Throwable t) {
                i.setThrowable(t);
            }
            bridge.callAfterBridge(i);
            if (bridge.getTp()) {
                bridge.reportTimeCost(i);
            }
            return (java.lang.String)bridge.resultBridge(i);
        } else {
            if (bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                String resultObj = android.os.Build.PRODUCT;
                return resultObj;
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

    /**
     * Wraps the SERIAL field, separate from getSerial below. This label has no parentheses and
     * that one does, so the two serial reads carry different labels.
     */
    public static java.lang.String getSERIAL() throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return android.os.Build.SERIAL;
        }
        Invocation i = new Invocation("android.os.Build.getSERIAL", null, new Object[]{});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if(bridge.callBeforeBridge(i))
        {
            if (i.shouldBlock()) {
                bridge.callAfterBridge(i);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(i);
                }
                return (java.lang.String)bridge.resultBridge(i);
            }
            try {
                if (bridge.getTp()) {
                    startTime = System.nanoTime();
                }
                String resultObj = android.os.Build.SERIAL;
                if (bridge.getTp()) {
                    long endTime = System.nanoTime();
                    i.invokeTimeCost = (endTime - startTime) / 1000;
                }
                i.setResult(resultObj);
            } catch(Throwable t) {
                i.setThrowable(t);
            }
            bridge.callAfterBridge(i);
            if (bridge.getTp()) {
                bridge.reportTimeCost(i);
            }
            return (java.lang.String)bridge.resultBridge(i);
        } else {
            if (bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                String resultObj = android.os.Build.SERIAL;
                return resultObj;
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

    /**
     * The only getter here that calls a platform method instead of reading a field. Android's
     * Build.getSerial throws SecurityException when the app lacks the required permission.
     */
    public static java.lang.String getSerial() throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return android.os.Build.getSerial();
        }
        Invocation i = new Invocation("android.os.Build.getSerial()", null, new Object[]{});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if(bridge.callBeforeBridge(i))
        {
            if (i.shouldBlock()) {
                bridge.callAfterBridge(i);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(i);
                }
                return (java.lang.String)bridge.resultBridge(i);
            }
            try {
                if (bridge.getTp()) {
                    startTime = System.nanoTime();
                }
                // On this path a SecurityException is caught and stored with setThrowable, so the
                // after hook sees the failure before the caller does.
                String resultObj = android.os.Build.getSerial();
                if (bridge.getTp()) {
                    long endTime = System.nanoTime();
                    i.invokeTimeCost = (endTime - startTime) / 1000;
                }
                i.setResult(resultObj);
            } catch(Throwable t) {
                i.setThrowable(t);
            }
            bridge.callAfterBridge(i);
            if (bridge.getTp()) {
                bridge.reportTimeCost(i);
            }
            return (java.lang.String)bridge.resultBridge(i);
        } else {
            if (bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                // On the declined path the same exception reaches the caller unchanged, after the
                // finally block has reported timing.
                String resultObj = android.os.Build.getSerial();
                return resultObj;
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

    /**
     * Mirrors the nested platform class, so Build.VERSION reads map to getters under the same
     * nested name. The labels use the binary name Build$VERSION.
     */
    public static class VERSION {
        /**
         * Runs the whole flow through release(). Any Throwable that is neither a RuntimeException
         * nor an Error leaves as an IllegalStateException with the original as its cause.
         */
        public static java.lang.String getRELEASE() {
            // Java callers call it as a plain getter: the wrapped call's checked error comes back unchecked.
            try { return release(); } catch (RuntimeException | Error e) { throw e; } catch (Throwable t) { throw new IllegalStateException(t); }
        }

        /**
         * Same flow as the outer getters, applied to VERSION.RELEASE. It is private, so its throws
         * Throwable clause stays behind getRELEASE.
         */
        private static java.lang.String release() throws Throwable {
            if (!ConfigManager.getInstance().isEnabled()) {
                return android.os.Build.VERSION.RELEASE;
            }
            Invocation i = new Invocation("android.os.Build$VERSION.getRELEASE", null, new Object[]{});
            AopBridge bridge = AopManager.getInstance().getBridge();
            long startTime = 0;
            if(bridge.callBeforeBridge(i))
            {
                if (i.shouldBlock()) {
                    bridge.callAfterBridge(i);
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(i);
                    }
                    // Whatever a blocked read gets from resultBridge is returned here. If
                    // resultBridge throws a checked Throwable, getRELEASE wraps it.
                    return (java.lang.String)bridge.resultBridge(i);
                }
                try {
                    if (bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    String resultObj = android.os.Build.VERSION.RELEASE;
                    if (bridge.getTp()) {
                        long endTime = System.nanoTime();
                        i.invokeTimeCost = (endTime - startTime) / 1000;
                    }
                    i.setResult(resultObj);
                } catch(Throwable t) {
                    i.setThrowable(t);
                }
                bridge.callAfterBridge(i);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(i);
                }
                return (java.lang.String)bridge.resultBridge(i);
            } else {
                if (bridge.getTp()) {
                    startTime = System.nanoTime();
                }
                try {
                    String resultObj = android.os.Build.VERSION.RELEASE;
                    return resultObj;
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

        /**
         * Same flow for VERSION.RELEASE_OR_CODENAME. Unlike getRELEASE it keeps throws Throwable,
         * so Java callers must catch or declare Throwable.
         */
        public static java.lang.String getRELEASE_OR_CODENAME() throws Throwable {
            if (!ConfigManager.getInstance().isEnabled()) {
                return android.os.Build.VERSION.RELEASE_OR_CODENAME;
            }
            Invocation i = new Invocation("android.os.Build$VERSION.getRELEASE_OR_CODENAME", null, new Object[]{});
            AopBridge bridge = AopManager.getInstance().getBridge();
            long startTime = 0;
            if(bridge.callBeforeBridge(i))
            {
                if (i.shouldBlock()) {
                    bridge.callAfterBridge(i);
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(i);
                    }
                    return (java.lang.String)bridge.resultBridge(i);
                }
                try {
                    if (bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The catch below takes any Throwable, so an Error from this read is also
                    // handed to the after hook rather than thrown.
                    String resultObj = android.os.Build.VERSION.RELEASE_OR_CODENAME;
                    if (bridge.getTp()) {
                        long endTime = System.nanoTime();
                        i.invokeTimeCost = (endTime - startTime) / 1000;
                    }
                    i.setResult(resultObj);
                } catch(Throwable t) {
                    i.setThrowable(t);
                }
                bridge.callAfterBridge(i);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(i);
                }
                return (java.lang.String)bridge.resultBridge(i);
            } else {
                if (bridge.getTp()) {
                    startTime = System.nanoTime();
                }
                try {
                    String resultObj = android.os.Build.VERSION.RELEASE_OR_CODENAME;
                    return resultObj;
                } catch(Throwable t) {
                    // The caught Throwable is rethrown unchanged, so the caller sees the same
                    // failure a direct read would give.
                    throw t;
                } finally {
                    if (bridge.getTp()) {
                        long endTime = System.nanoTime();
                        i.invokeTimeCost = (endTime - startTime) / 1000;
                    }
                    if (bridge.getTp()) {
                        // Reporting is the last step. The return value is already fixed when
                        // reportTimeCost runs, so reporting cannot change it.
                        bridge.reportTimeCost(i);
                    }
                }
            }
        }
    }
}
