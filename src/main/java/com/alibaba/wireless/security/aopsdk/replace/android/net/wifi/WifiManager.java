package com.alibaba.wireless.security.aopsdk.replace.android.net.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Replacement for calls to android.net.wifi.WifiManager that routes them through the AOP bridge:
 * addNetworkSuggestions/addSuggestionConnectionStatusListener/getConfiguredNetworks/getConnectionInfo
 * getScanResults/registerScanResultsCallback/startLocalOnlyHotspot
 */
public class WifiManager extends AopBridge {
    /**
     * Returns the platform's int status; on the hooked path that int is boxed into the invocation
     * and unboxed again on the way out.
     */
    public static int addNetworkSuggestions(android.net.wifi.WifiManager wifiManager, List suggestions) throws Throwable {
        //do nothing if disabled
        if (!ConfigManager.getInstance().isEnabled()) {
            return wifiManager.addNetworkSuggestions(suggestions);
        }
        // The suggestions list is the sole argument, so it sits at index 0 for getArgL.
        Invocation invocation = new Invocation("android.net.wifi.WifiManager.addNetworkSuggestions(java.util.List)", wifiManager, new Object[]{suggestions});
        AopBridge bridgeInstance = AopManager.getInstance().getBridge();
        long threadTime;
        if (bridgeInstance.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // The list comes from the invocation, not the parameter, so whatever list the
                    // invocation holds after callBeforeBridge is what the platform receives.
                    List list = (List) invocation.getArgL(0);
                    threadTime = 0;
                    if (bridgeInstance.getTp()) {
                        threadTime = System.nanoTime();
                    }
                    int i = wifiManager.addNetworkSuggestions(list);
                    if (bridgeInstance.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - threadTime) / 1000;
                    }
                    // setResult takes an object, so the int is boxed to Integer first.
                    Integer tmp = i;
                    invocation.setResult(tmp);
                } catch (Throwable ex) {
                    invocation.setThrowable(ex);
                }
            }
            bridgeInstance.callAfterBridge(invocation);
            if (bridgeInstance.getTp()) {
                bridgeInstance.reportTimeCost(invocation);
            }
            // The result is held as an Object so that null can be checked before unboxing.
            java.lang.Object tmp = bridgeInstance.resultBridge(invocation);
            // A null from resultBridge would throw NullPointerException on unboxing, so it maps to
            // 0 instead.
            if (tmp != null) {
                // A non-null result must be an Integer, or this cast fails.
                return (Integer) tmp;
            }

            return 0;
        } else {
            // Direct path: the original list is passed and timing is reported in finally even if
            // the call throws.
            threadTime = 0;
            if (bridgeInstance.getTp()) {
                threadTime = System.nanoTime();
            }
            try {
                int i = wifiManager.addNetworkSuggestions(suggestions);
                return i;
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

    /**
     * Void registration; the executor and listener are at indexes 0 and 1 of the argument array,
     * matching getArgL below.
     */
    public static void addSuggestionConnectionStatusListener(android.net.wifi.WifiManager wifiManager, Executor executor, final android.net.wifi.WifiManager.SuggestionConnectionStatusListener listener) throws Throwable {
        //do nothing if disabled
        if (!ConfigManager.getInstance().isEnabled()) {
            wifiManager.addSuggestionConnectionStatusListener(executor, listener);
            return;
        }
        Invocation invocation = new Invocation("android.net.wifi.WifiManager.addSuggestionConnectionStatusListener(java.util.concurrent.Executor,android.net.wifi.WifiManager$SuggestionConnectionStatusListener)", wifiManager, new Object[]{executor, listener});
        AopBridge bridgeInstance = AopManager.getInstance().getBridge();
        long threadTime;
        if (bridgeInstance.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Both arguments are read back from the invocation, so the executor and
                    // listener the invocation holds after callBeforeBridge are the ones
                    // registered.
                    Executor executor2 = (Executor) invocation.getArgL(0);
                    final android.net.wifi.WifiManager.SuggestionConnectionStatusListener listener2 = (android.net.wifi.WifiManager.SuggestionConnectionStatusListener) invocation.getArgL(1);
                    threadTime = 0;
                    if (bridgeInstance.getTp()) {
                        threadTime = System.nanoTime();
                    }
                    // A blocked invocation never reaches this line, so in that case no listener is
                    // registered with the platform.
                    wifiManager.addSuggestionConnectionStatusListener(executor2, listener2);
                    if (bridgeInstance.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - threadTime) / 1000;
                    }
                    // A null result marks completion of a void call, because there is no value to
                    // record.
                    invocation.setResult(null);
                } catch (Throwable ex) {
                    // A registration failure is captured on the invocation rather than thrown at
                    // this point.
                    invocation.setThrowable(ex);
                }
            }
            bridgeInstance.callAfterBridge(invocation);
            if (bridgeInstance.getTp()) {
                bridgeInstance.reportTimeCost(invocation);
            }
            // resultBridgeV is the void counterpart of resultBridge: it takes the same invocation
            // and yields no value.
            bridgeInstance.resultBridgeV(invocation);
            return;
        } else {
            threadTime = 0;
            if (bridgeInstance.getTp()) {
                threadTime = System.nanoTime();
            }
            // The finally block runs after the early return, so the cost is still recorded and
            // reported.
            try {
                wifiManager.addSuggestionConnectionStatusListener(executor, listener);
                return;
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

    /**
     * Returns a raw List; on the hooked path it holds whatever resultBridge yields, so callers
     * should not assume WifiConfiguration elements without checking.
     */
    public static List getConfiguredNetworks(android.net.wifi.WifiManager wifiManager) throws Throwable {
        //do nothing if disabled
        if (!ConfigManager.getInstance().isEnabled()) {
            return wifiManager.getConfiguredNetworks();
        }
        Invocation invocation = new Invocation("android.net.wifi.WifiManager.getConfiguredNetworks()", wifiManager, new Object[]{});
        AopBridge bridgeInstance = AopManager.getInstance().getBridge();
        long threadTime;
        if (bridgeInstance.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    threadTime = 0;
                    if (bridgeInstance.getTp()) {
                        threadTime = System.nanoTime();
                    }
                    // Timed between the two getTp checks; for example 800,000 ns is stored as 800
                    // µs.
                    List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                    if (bridgeInstance.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - threadTime) / 1000;
                    }
                    // The platform list, or null, is stored unchanged for callAfterBridge and
                    // resultBridge.
                    invocation.setResult(list);
                } catch (Throwable ex) {
                    invocation.setThrowable(ex);
                }
            }
            bridgeInstance.callAfterBridge(invocation);
            if (bridgeInstance.getTp()) {
                bridgeInstance.reportTimeCost(invocation);
            }
            // Casting to a raw List succeeds for any List or null that resultBridge returns.
            return (List) bridgeInstance.resultBridge(invocation);
        } else {
            threadTime = 0;
            if (bridgeInstance.getTp()) {
                threadTime = System.nanoTime();
            }
            try {
                // The direct path returns the platform list as is.
                List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                return list;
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

    /**
     * The return type is the platform WifiInfo, which is distinct from the replacement class of
     * the same simple name.
     */
    public static android.net.wifi.WifiInfo getConnectionInfo(android.net.wifi.WifiManager wifiManager) throws Throwable {
        //do nothing if disabled
        if (!ConfigManager.getInstance().isEnabled()) {
            return wifiManager.getConnectionInfo();
        }
        Invocation invocation = new Invocation("android.net.wifi.WifiManager.getConnectionInfo()", wifiManager, new Object[]{});
        AopBridge bridgeInstance = AopManager.getInstance().getBridge();
        long threadTime;
        if (bridgeInstance.callBeforeBridge(invocation)) {
            // A blocked call never queries the connection, and resultBridge alone decides the
            // returned WifiInfo.
            if (!invocation.shouldBlock()) {
                try {
                    threadTime = 0;
                    if (bridgeInstance.getTp()) {
                        threadTime = System.nanoTime();
                    }
                    android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (bridgeInstance.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - threadTime) / 1000;
                    }
                    invocation.setResult(wifiInfo);
                } catch (Throwable ex) {
                    invocation.setThrowable(ex);
                }
            }
            bridgeInstance.callAfterBridge(invocation);
            if (bridgeInstance.getTp()) {
                bridgeInstance.reportTimeCost(invocation);
            }
            // resultBridge must yield a platform WifiInfo or null for this cast to succeed.
            return (android.net.wifi.WifiInfo) bridgeInstance.resultBridge(invocation);
        } else {
            threadTime = 0;
            if (bridgeInstance.getTp()) {
                threadTime = System.nanoTime();
            }
            try {
                // Returning from inside try still runs the finally block first, so timing is
                // reported on this path too.
                return wifiManager.getConnectionInfo();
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

    /**
     * Scan results follow the same hooked-or-direct flow as getConfiguredNetworks, with no
     * arguments to read back.
     */
    public static List getScanResults(android.net.wifi.WifiManager wifiManager) throws Throwable {
        //do nothing if disabled
        if (!ConfigManager.getInstance().isEnabled()) {
            return wifiManager.getScanResults();
        }
        Invocation invocation = new Invocation("android.net.wifi.WifiManager.getScanResults()", wifiManager, new Object[]{});
        AopBridge bridgeInstance = AopManager.getInstance().getBridge();
        long threadTime;
        if (bridgeInstance.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    threadTime = 0;
                    if (bridgeInstance.getTp()) {
                        threadTime = System.nanoTime();
                    }
                    // This is the only place the platform scan list is fetched on the hooked path,
                    // and it is skipped when the invocation blocks.
                    List<ScanResult> list = wifiManager.getScanResults();
                    if (bridgeInstance.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - threadTime) / 1000;
                    }
                    invocation.setResult(list);
                } catch (Throwable ex) {
                    invocation.setThrowable(ex);
                }
            }
            bridgeInstance.callAfterBridge(invocation);
            if (bridgeInstance.getTp()) {
                bridgeInstance.reportTimeCost(invocation);
            }
            // The raw List cast accepts any List or null returned by resultBridge.
            return (List) bridgeInstance.resultBridge(invocation);
        } else {
            threadTime = 0;
            if (bridgeInstance.getTp()) {
                threadTime = System.nanoTime();
            }
            try {
                List<ScanResult> list = wifiManager.getScanResults();
                return list;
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

    /**
     * The callback is registered with the platform only if the hooked path is not blocked or the
     * direct path is taken.
     */
    public static void registerScanResultsCallback(android.net.wifi.WifiManager wifiManager, Executor executor, final android.net.wifi.WifiManager.ScanResultsCallback scanResultsCallback) throws Throwable {
        //do nothing if disabled
        if (!ConfigManager.getInstance().isEnabled()) {
            wifiManager.registerScanResultsCallback(executor, scanResultsCallback);
            return;
        }
        // The Object array order, executor then callback, fixes the indexes that getArgL uses
        // below.
        Invocation invocation = new Invocation("android.net.wifi.WifiManager.registerScanResultsCallback(java.util.concurrent.Executor,android.net.wifi.WifiManager$ScanResultsCallback)", wifiManager, new Object[]{executor, scanResultsCallback});
        AopBridge bridgeInstance = AopManager.getInstance().getBridge();
        long threadTime;
        if (bridgeInstance.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // The executor and callback are read back from the invocation, so the ones it
                    // holds after callBeforeBridge are used for registration.
                    Executor executor2 = (Executor) invocation.getArgL(0);
                    final android.net.wifi.WifiManager.ScanResultsCallback scanResultsCallback2 = (android.net.wifi.WifiManager.ScanResultsCallback) invocation.getArgL(1);
                    threadTime = 0;
                    if (bridgeInstance.getTp()) {
                        threadTime = System.nanoTime();
                    }
                    wifiManager.registerScanResultsCallback(executor2, scanResultsCallback2);
                    if (bridgeInstance.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - threadTime) / 1000;
                    }
                    // A null result records that the void registration finished without an
                    // exception.
                    invocation.setResult(null);
                } catch (Throwable ex) {
                    invocation.setThrowable(ex);
                }
            }
            bridgeInstance.callAfterBridge(invocation);
            if (bridgeInstance.getTp()) {
                bridgeInstance.reportTimeCost(invocation);
            }
            // The void call ends with resultBridgeV and returns nothing to the caller.
            bridgeInstance.resultBridgeV(invocation);
            return;
        } else {
            threadTime = 0;
            if (bridgeInstance.getTp()) {
                threadTime = System.nanoTime();
            }
            try {
                // Direct path: the caller's own executor and callback are registered.
                wifiManager.registerScanResultsCallback(executor, scanResultsCallback);
                return;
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

    /**
     * Here the callback comes before the handler, unlike the executor-first registrations above,
     * and the argument array follows this same order.
     */
    public static void startLocalOnlyHotspot(android.net.wifi.WifiManager wifiManager, final android.net.wifi.WifiManager.LocalOnlyHotspotCallback localOnlyHotspotCallback, Handler handler) throws Throwable {
        //do nothing if disabled
        if (!ConfigManager.getInstance().isEnabled()) {
            wifiManager.startLocalOnlyHotspot(localOnlyHotspotCallback, handler);
            return;
        }
        Invocation invocation = new Invocation("android.net.wifi.WifiManager.startLocalOnlyHotspot(android.net.wifi.WifiManager$LocalOnlyHotspotCallback,android.os.Handler)", wifiManager, new Object[]{localOnlyHotspotCallback, handler});
        AopBridge bridgeInstance = AopManager.getInstance().getBridge();
        long threadTime;
        if (bridgeInstance.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Index 0 is the callback and index 1 the handler, matching the order in the
                    // Invocation's argument array.
                    final android.net.wifi.WifiManager.LocalOnlyHotspotCallback localOnlyHotspotCallback2 = (android.net.wifi.WifiManager.LocalOnlyHotspotCallback) invocation.getArgL(0);
                    Handler handler2 = (Handler) invocation.getArgL(1);
                    threadTime = 0;
                    if (bridgeInstance.getTp()) {
                        threadTime = System.nanoTime();
                    }
                    // Skipped when the invocation blocks, in which case the platform never starts
                    // the hotspot.
                    wifiManager.startLocalOnlyHotspot(localOnlyHotspotCallback2, handler2);
                    if (bridgeInstance.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - threadTime) / 1000;
                    }
                    // Void call: null marks success, and a thrown exception goes to setThrowable
                    // instead.
                    invocation.setResult(null);
                } catch (Throwable ex) {
                    invocation.setThrowable(ex);
                }
            }
            bridgeInstance.callAfterBridge(invocation);
            if (bridgeInstance.getTp()) {
                bridgeInstance.reportTimeCost(invocation);
            }
            // resultBridgeV finishes the void hooked path after the after hook and the time
            // report.
            bridgeInstance.resultBridgeV(invocation);
            return;
        } else {
            threadTime = 0;
            if (bridgeInstance.getTp()) {
                threadTime = System.nanoTime();
            }
            try {
                // The finally block records and reports timing even if the hotspot start throws.
                wifiManager.startLocalOnlyHotspot(localOnlyHotspotCallback, handler);
                return;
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
