/*
 * Routes seven `PackageManager` queries through an interception bridge so registered hooks can
 * observe, rewrite, block or replace each call. Each static method takes the real `PackageManager`
 * as its first argument and does one of three things. If the global config is off, it calls the
 * platform directly. If `callBeforeBridge` declines, it calls directly and only reports timing.
 * Otherwise it packs the call into an `Invocation`, runs the before hook, the real call (unless
 * blocked) and the after hook, then returns whatever `resultBridge` yields. Timing is only
 * measured when `getTp()` is true.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.content.pm;

import android.content.pm.ChangedPackages;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

import java.util.List;

/**
 * Has no state of its own. Each method builds a fresh `Invocation` per call, so concurrent calls
 * share only the singletons from `ConfigManager` and `AopManager`.
 */
public class PackageManager extends AopBridge {

    /**
     * Stands in for `packageManager.getInstalledPackages(flags)`. The list returned may differ
     * from the platform's, because the value comes from `resultBridge` on the hooked path.
     */
    public static List getInstalledPackages(android.content.pm.PackageManager packageManager, int flags) throws Throwable {
        // When the config is disabled, no `Invocation` is created, no hook runs and no timing is
        // reported. The call behaves exactly like the platform method.
        if (!ConfigManager.getInstance().isEnabled()) {
            return packageManager.getInstalledPackages(flags);
        }

        // The signature string names the intercepted method for the bridge. `flags` is autoboxed
        // to an `Integer` in the argument array so hooks can read or replace it.
        Invocation invocation = new Invocation("android.content.pm.PackageManager.getInstalledPackages(int)",
                packageManager, new Object[] {flags});

        AopBridge bridge = AopManager.getInstance().getBridge();
        // A true result sends the call through the full before/after cycle. A false result falls
        // through to the plain call in the else branch, which still reports timing.
        if (bridge.callBeforeBridge(invocation)) {
            // A blocked invocation skips the real call entirely. Whatever result or throwable the
            // invocation already carries is then left as is for the after hook and `resultBridge`.
            if (!invocation.shouldBlock()) {
                try {
                    // Reads the flags back from the invocation rather than using the parameter, so
                    // a before hook's replacement takes effect. If a hook stored a non-Integer,
                    // the cast fails; if it stored null, unboxing fails. Either failure lands in
                    // the catch below.
                    int mArgsFlags = (Integer) invocation.getArgI(0);
                    long startTime = 0;
                    // `getTp()` is checked separately before and after the call. If it changes in
                    // between, `startTime` stays 0 and the stored cost becomes the raw `nanoTime`
                    // value divided by 1000.
                    if (bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    List targetResult = packageManager.getInstalledPackages(mArgsFlags);
                    if (bridge.getTp()) {
                        long endTime = System.nanoTime();
                        // Converts nanoseconds to whole microseconds by integer division. For
                        // example, 2,500,000 ns gives 2500, and anything under 1000 ns gives 0.
                        invocation.invokeTimeCost = (endTime - startTime) / 1000;
                    }
                    invocation.setResult(targetResult);
                } catch (Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            // Runs in every hooked case: blocked, successful or failed. This gives the after hook
            // a chance to inspect or change the outcome.
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                // Also reports on the blocked path. There, no timing was taken in this method, so
                // `invokeTimeCost` holds whatever the invocation already had.
                bridge.reportTimeCost(invocation);
            }
            // An unchecked cast of the bridge's value. A hook that supplies a non-List object
            // would surface as a `ClassCastException` to the caller.
            List result = (List)bridge.resultBridge(invocation);
            return result;
        } else {
            // Unhooked path: the original `flags` are used unchanged and neither `callAfterBridge`
            // nor `resultBridge` is invoked.
            long startTime = 0;
            if (bridge.getTp()) {
                startTime = System.nanoTime();
            }
            // The `finally` block makes sure timing is recorded and reported even when the
            // platform call throws. The exception itself still propagates to the caller.
            try {
                return packageManager.getInstalledPackages(flags);
            } finally {
                if (bridge.getTp()) {
                    long endTime = System.nanoTime();
                    invocation.invokeTimeCost = (endTime - startTime) / 1000;
                }
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

    /**
     * Same hooked flow as `getInstalledPackages`, keyed by the `getInstalledApplications(int)`
     * signature string.
     */
    public static List getInstalledApplications(android.content.pm.PackageManager packageManager, int flags) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return packageManager.getInstalledApplications(flags);
        }

        Invocation invocation = new Invocation("android.content.pm.PackageManager.getInstalledApplications(int)",
                packageManager, new Object[] {flags});

        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Hooks may have replaced argument 0, so the flags passed on come from the
                    // invocation and may differ from the caller's.
                    int mArgsFlags = (Integer) invocation.getArgI(0);
                    long startTime = 0;
                    if (bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    List targetResult = packageManager.getInstalledApplications(mArgsFlags);
                    if (bridge.getTp()) {
                        long endTime = System.nanoTime();
                        invocation.invokeTimeCost = (endTime - startTime) / 1000;
                    }
                    // Stored only when the real call completed without throwing. Otherwise
                    // `setThrowable` below records the failure instead.
                    invocation.setResult(targetResult);
                } catch (Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // The bridge may return a hook-supplied list or null in place of the platform result.
            List result = (List)bridge.resultBridge(invocation);
            return result;
        } else {
            long startTime = 0;
            if (bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                // Any exception from the platform call goes straight to the caller here, unlike
                // the hooked path, which captures it on the invocation.
                return packageManager.getInstalledApplications(flags);
            } finally {
                if (bridge.getTp()) {
                    long endTime = System.nanoTime();
                    invocation.invokeTimeCost = (endTime - startTime) / 1000;
                }
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

    /**
     * Same flow for `getInstalledModules(int)`, again with a single Integer flags argument at
     * index 0.
     */
    public static List getInstalledModules(android.content.pm.PackageManager packageManager, int flags) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return packageManager.getInstalledModules(flags);
        }

        Invocation invocation = new Invocation("android.content.pm.PackageManager.getInstalledModules(int)",
                packageManager, new Object[] {flags});

        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // The value at index 0 comes from the invocation, which a before hook may have
                    // rewritten.
                    int mArgsFlags = (Integer) invocation.getArgI(0);
                    long startTime = 0;
                    if (bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    List targetResult = packageManager.getInstalledModules(mArgsFlags);
                    if (bridge.getTp()) {
                        long endTime = System.nanoTime();
                        invocation.invokeTimeCost = (endTime - startTime) / 1000;
                    }
                    invocation.setResult(targetResult);
                } catch (Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // The value comes from the bridge rather than directly from the platform.
            List result = (List)bridge.resultBridge(invocation);
            return result;
        } else {
            long startTime = 0;
            if (bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                return packageManager.getInstalledModules(flags);
            } finally {
                if (bridge.getTp()) {
                    long endTime = System.nanoTime();
                    invocation.invokeTimeCost = (endTime - startTime) / 1000;
                }
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

    /**
     * Wraps a no-argument boolean query. Unlike the object-returning methods, it must map a
     * missing bridge result to a primitive.
     */
    public static boolean canRequestPackageInstalls(android.content.pm.PackageManager packageManager) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return packageManager.canRequestPackageInstalls();
        }

        // An empty argument array, so there is nothing to read back with `getArgI` before the real
        // call.
        Invocation invocation = new Invocation("android.content.pm.PackageManager.canRequestPackageInstalls()",
                packageManager, new Object[] {});

        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    long startTime = 0;
                    if (bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // Autoboxed to `Boolean` when handed to `setResult`.
                    boolean targetResult = packageManager.canRequestPackageInstalls();
                    if (bridge.getTp()) {
                        long endTime = System.nanoTime();
                        invocation.invokeTimeCost = (endTime - startTime) / 1000;
                    }
                    invocation.setResult(targetResult);
                } catch (Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            Object result = bridge.resultBridge(invocation);
            // A primitive boolean cannot be null. If `resultBridge` yields null, for example
            // because nothing set a result, the method returns false instead of failing on
            // unboxing.
            if (result != null) {
                return (Boolean) result;
            }
            return false;
        } else {
            long startTime = 0;
            if (bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                // Direct call. The `finally` block below still reports timing whether this returns
                // or throws.
                return packageManager.canRequestPackageInstalls();
            } finally {
                if (bridge.getTp()) {
                    long endTime = System.nanoTime();
                    invocation.invokeTimeCost = (endTime - startTime) / 1000;
                }
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

    /**
     * Wraps the `sequenceNumber`-based query. The single int argument is boxed and can be replaced
     * by hooks just like the flags elsewhere.
     */
    public static ChangedPackages getChangedPackages(android.content.pm.PackageManager packageManager, int sequenceNumber) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return packageManager.getChangedPackages(sequenceNumber);
        }

        Invocation invocation = new Invocation("android.content.pm.PackageManager.getChangedPackages(int)",
                packageManager, new Object[] {sequenceNumber});

        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Uses the possibly hook-modified sequence number. A null or non-Integer value
                    // would be caught and stored as the invocation's throwable.
                    int mArgsSequenceNumber = (Integer) invocation.getArgI(0);
                    long startTime = 0;
                    if (bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    ChangedPackages targetResult = packageManager.getChangedPackages(mArgsSequenceNumber);
                    if (bridge.getTp()) {
                        long endTime = System.nanoTime();
                        invocation.invokeTimeCost = (endTime - startTime) / 1000;
                    }
                    invocation.setResult(targetResult);
                } catch (Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // The cast accepts null, so a hook or bridge returning null reaches the caller as
            // null.
            ChangedPackages result = (ChangedPackages)bridge.resultBridge(invocation);
            return result;
        } else {
            long startTime = 0;
            if (bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                return packageManager.getChangedPackages(sequenceNumber);
            } finally {
                if (bridge.getTp()) {
                    long endTime = System.nanoTime();
                    invocation.invokeTimeCost = (endTime - startTime) / 1000;
                }
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

    /**
     * Same hooked flow for `getSharedLibraries(int)`, with the flags at argument index 0.
     */
    public static List getSharedLibraries(android.content.pm.PackageManager packageManager, int flags) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return packageManager.getSharedLibraries(flags);
        }

        Invocation invocation = new Invocation("android.content.pm.PackageManager.getSharedLibraries(int)",
                packageManager, new Object[] {flags});

        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Read back after the before hook, so a replaced value is what the platform
                    // receives.
                    int mArgsFlags = (Integer) invocation.getArgI(0);
                    long startTime = 0;
                    if (bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    List targetResult = packageManager.getSharedLibraries(mArgsFlags);
                    if (bridge.getTp()) {
                        long endTime = System.nanoTime();
                        invocation.invokeTimeCost = (endTime - startTime) / 1000;
                    }
                    invocation.setResult(targetResult);
                } catch (Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // The returned list is whatever the bridge yields, not necessarily the platform's
            // list.
            List result = (List)bridge.resultBridge(invocation);
            return result;
        } else {
            long startTime = 0;
            if (bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                return packageManager.getSharedLibraries(flags);
            } finally {
                if (bridge.getTp()) {
                    long endTime = System.nanoTime();
                    invocation.invokeTimeCost = (endTime - startTime) / 1000;
                }
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

    /**
     * Wraps a no-argument query returning a String array. As with the other object results, the
     * bridge's value is passed through with only a cast.
     */
    public static String[] getSystemSharedLibraryNames(android.content.pm.PackageManager packageManager) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return packageManager.getSystemSharedLibraryNames();
        }

        Invocation invocation = new Invocation("android.content.pm.PackageManager.getSystemSharedLibraryNames()",
                packageManager, new Object[] {});

        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    long startTime = 0;
                    if (bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // Runs only when not blocked, so no platform call happens at all on a blocked
                    // invocation.
                    String[] targetResult = packageManager.getSystemSharedLibraryNames();
                    if (bridge.getTp()) {
                        long endTime = System.nanoTime();
                        invocation.invokeTimeCost = (endTime - startTime) / 1000;
                    }
                    invocation.setResult(targetResult);
                } catch (Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // The cast requires the bridge value to be a `String[]` or null. Any other array type
            // fails at this line.
            String[] result = (String[])bridge.resultBridge(invocation);
            return result;
        } else {
            long startTime = 0;
            if (bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                return packageManager.getSystemSharedLibraryNames();
            } finally {
                if (bridge.getTp()) {
                    long endTime = System.nanoTime();
                    invocation.invokeTimeCost = (endTime - startTime) / 1000;
                }
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

}
