/*
 * Routes six android.telecom.TelecomManager queries through an AOP bridge when ConfigManager
 * reports interception enabled. Each wrapper takes the TelecomManager as an explicit first
 * parameter and passes it to the Invocation as its target, with any single argument at index 0.
 * When callBeforeBridge returns true, the real call may be skipped if the invocation is blocked;
 * its result or throwable is stored on the invocation, callAfterBridge runs, the time cost is
 * optionally reported, and resultBridge supplies the value returned. When it returns false, the
 * real call runs with the caller's arguments and is timed, and the report is sent in a finally
 * block. Disabled interception bypasses all of this.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.telecom;

import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

import java.util.List;

public class TelecomManager extends AopBridge {
    public TelecomManager() {
    }

    /**
     * Returns a raw List, matching what the bridge hands back through resultBridge, which is cast
     * without checking the element type.
     */
    public static List getCallCapablePhoneAccounts(android.telecom.TelecomManager target) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return target.getCallCapablePhoneAccounts();
        } else {
            // The receiver goes into the invocation so the hooks can tell which TelecomManager
            // instance is being queried.
            Object t = target;
            Object[] args = new Object[0];
            Invocation invocation = new Invocation("android.telecom.TelecomManager.getCallCapablePhoneAccounts()", t, args);
            AopBridge bridge = AopManager.getInstance().getBridge();
            if (bridge.callBeforeBridge(invocation)) {
                // If blocked, getCallCapablePhoneAccounts is never called and no result is set;
                // the after hook and resultBridge still run.
                if (!invocation.shouldBlock()) {
                    try {
                        long t1 = 0L;
                        if (bridge.getTp()) {
                            t1 = System.nanoTime();
                        }

                        List res = target.getCallCapablePhoneAccounts();
                        if (bridge.getTp()) {
                            long t2 = System.nanoTime();
                            // Microseconds by integer division: 1,234,567 ns becomes 1234.
                            invocation.invokeTimeCost = (t2 - t1) / 1000L;
                        }

                        invocation.setResult(res);
                    } catch (Throwable e) {
                        // Captured rather than thrown so the after hook and time report still
                        // happen.
                        invocation.setThrowable(e);
                    }
                }

                // Runs on every hooked path, including blocked and failed calls.
                bridge.callAfterBridge(invocation);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }

                // A value from resultBridge that is not a List or null fails here with a
                // ClassCastException.
                return (List)bridge.resultBridge(invocation);
            } else {
                try {
                    long t1 = 0L;
                    if (bridge.getTp()) {
                        t1 = System.nanoTime();
                    }

                    List res;
                    try {
                        res = target.getCallCapablePhoneAccounts();
                    } catch (Throwable e) {
                        if (bridge.getTp()) {
                            invocation.invokeTimeCost = (System.nanoTime() - t1) / 1000L;
                        }
                        // Rethrown after recording its time; the finally block then reports it.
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
     * Same flow as getCallCapablePhoneAccounts, with the String argument carried in the invocation
     * at index 0.
     */
    public static PhoneAccountHandle getDefaultOutgoingPhoneAccount(android.telecom.TelecomManager target, String paramString) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return target.getDefaultOutgoingPhoneAccount(paramString);
        } else {
            Object t = target;
            Object[] args = new Object[]{paramString};
            Invocation invocation = new Invocation("android.telecom.TelecomManager.getDefaultOutgoingPhoneAccount(java.lang.String)", t, args);
            AopBridge bridge = AopManager.getInstance().getBridge();
            if (bridge.callBeforeBridge(invocation)) {
                if (!invocation.shouldBlock()) {
                    try {
                        // Read back after callBeforeBridge, so the real call uses the invocation's
                        // current argument, which may differ from the caller's.
                        paramString = (String)invocation.getArgL(0);
                        long t1 = 0L;
                        if (bridge.getTp()) {
                            t1 = System.nanoTime();
                        }

                        PhoneAccountHandle res = target.getDefaultOutgoingPhoneAccount(paramString);
                        if (bridge.getTp()) {
                            long t2 = System.nanoTime();
                            invocation.invokeTimeCost = (t2 - t1) / 1000L;
                        }

                        invocation.setResult(res);
                    } catch (Throwable e) {
                        // A failure from getDefaultOutgoingPhoneAccount is stored for resultBridge
                        // to deal with.
                        invocation.setThrowable(e);
                    }
                }

                bridge.callAfterBridge(invocation);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }

                // The value returned comes from resultBridge, not directly from res, so the hooks
                // decide the final handle.
                return (PhoneAccountHandle)bridge.resultBridge(invocation);
            } else {
                try {
                    long t1 = 0L;
                    if (bridge.getTp()) {
                        t1 = System.nanoTime();
                    }

                    PhoneAccountHandle res;
                    try {
                        // The direct path uses the caller's paramString, since the invocation's
                        // args are not read back.
                        res = target.getDefaultOutgoingPhoneAccount(paramString);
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
                        // Runs in finally, so both returned and thrown outcomes are reported.
                        bridge.reportTimeCost(invocation);
                    }

                }
            }
        }
    }

    /**
     * Same flow with a PhoneAccountHandle argument; the result is the String from getLine1Number
     * or whatever resultBridge yields.
     */
    public static String getLine1Number(android.telecom.TelecomManager target, PhoneAccountHandle paramPhoneAccountHandle) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return target.getLine1Number(paramPhoneAccountHandle);
        } else {
            Object t = target;
            Object[] args = new Object[]{paramPhoneAccountHandle};
            Invocation invocation = new Invocation("android.telecom.TelecomManager.getLine1Number(android.telecom.PhoneAccountHandle)", t, args);
            AopBridge bridge = AopManager.getInstance().getBridge();
            if (bridge.callBeforeBridge(invocation)) {
                if (!invocation.shouldBlock()) {
                    try {
                        // The handle is taken from the invocation after the before hook, so a
                        // changed argument takes effect here.
                        paramPhoneAccountHandle = (PhoneAccountHandle)invocation.getArgL(0);
                        long t1 = 0L;
                        if (bridge.getTp()) {
                            t1 = System.nanoTime();
                        }

                        String res = target.getLine1Number(paramPhoneAccountHandle);
                        if (bridge.getTp()) {
                            long t2 = System.nanoTime();
                            invocation.invokeTimeCost = (t2 - t1) / 1000L;
                        }

                        invocation.setResult(res);
                    } catch (Throwable e) {
                        // Stored so callAfterBridge still runs when getLine1Number fails.
                        invocation.setThrowable(e);
                    }
                }

                bridge.callAfterBridge(invocation);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }

                // Must be a String or null to pass the cast.
                return (String)bridge.resultBridge(invocation);
            } else {
                try {
                    long t1 = 0L;
                    if (bridge.getTp()) {
                        t1 = System.nanoTime();
                    }

                    String res;
                    try {
                        res = target.getLine1Number(paramPhoneAccountHandle);
                    } catch (Throwable e) {
                        if (bridge.getTp()) {
                            invocation.invokeTimeCost = (System.nanoTime() - t1) / 1000L;
                        }
                        // The time of the failed call is kept before rethrowing, so the finally
                        // report covers it.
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
     * Same flow with a PhoneAccountHandle argument, wrapping getPhoneAccount.
     */
    public static PhoneAccount getPhoneAccount(android.telecom.TelecomManager target, PhoneAccountHandle paramPhoneAccountHandle) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return target.getPhoneAccount(paramPhoneAccountHandle);
        } else {
            Object t = target;
            Object[] args = new Object[]{paramPhoneAccountHandle};
            Invocation invocation = new Invocation("android.telecom.TelecomManager.getPhoneAccount(android.telecom.PhoneAccountHandle)", t, args);
            AopBridge bridge = AopManager.getInstance().getBridge();
            if (bridge.callBeforeBridge(invocation)) {
                if (!invocation.shouldBlock()) {
                    try {
                        // Read back after callBeforeBridge, as in getLine1Number.
                        paramPhoneAccountHandle = (PhoneAccountHandle)invocation.getArgL(0);
                        long t1 = 0L;
                        if (bridge.getTp()) {
                            t1 = System.nanoTime();
                        }

                        PhoneAccount res = target.getPhoneAccount(paramPhoneAccountHandle);
                        if (bridge.getTp()) {
                            long t2 = System.nanoTime();
                            invocation.invokeTimeCost = (t2 - t1) / 1000L;
                        }

                        invocation.setResult(res);
                    } catch (Throwable e) {
                        // Stored so the after hook and time report still run when getPhoneAccount
                        // throws.
                        invocation.setThrowable(e);
                    }
                }

                bridge.callAfterBridge(invocation);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }

                // The hooks decide the PhoneAccount returned, through resultBridge.
                return (PhoneAccount)bridge.resultBridge(invocation);
            } else {
                try {
                    long t1 = 0L;
                    if (bridge.getTp()) {
                        t1 = System.nanoTime();
                    }

                    PhoneAccount res;
                    try {
                        // The direct path passes the caller's original handle.
                        res = target.getPhoneAccount(paramPhoneAccountHandle);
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
                        // Reported whether getPhoneAccount returned or threw.
                        bridge.reportTimeCost(invocation);
                    }

                }
            }
        }
    }

    /**
     * Same no-argument flow as getCallCapablePhoneAccounts, returning a raw List.
     */
    public static List getSelfManagedPhoneAccounts(android.telecom.TelecomManager target) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return target.getSelfManagedPhoneAccounts();
        } else {
            Object t = target;
            Object[] args = new Object[0];
            Invocation invocation = new Invocation("android.telecom.TelecomManager.getSelfManagedPhoneAccounts()", t, args);
            AopBridge bridge = AopManager.getInstance().getBridge();
            if (bridge.callBeforeBridge(invocation)) {
                if (!invocation.shouldBlock()) {
                    try {
                        long t1 = 0L;
                        if (bridge.getTp()) {
                            t1 = System.nanoTime();
                        }

                        List res = target.getSelfManagedPhoneAccounts();
                        if (bridge.getTp()) {
                            long t2 = System.nanoTime();
                            invocation.invokeTimeCost = (t2 - t1) / 1000L;
                        }

                        invocation.setResult(res);
                    } catch (Throwable e) {
                        // Stored so the after hook still sees the failure of
                        // getSelfManagedPhoneAccounts.
                        invocation.setThrowable(e);
                    }
                }

                bridge.callAfterBridge(invocation);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }

                // Must be a List or null to pass the cast.
                return (List)bridge.resultBridge(invocation);
            } else {
                try {
                    long t1 = 0L;
                    if (bridge.getTp()) {
                        t1 = System.nanoTime();
                    }

                    List res;
                    try {
                        res = target.getSelfManagedPhoneAccounts();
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
                        // Reported in finally on both outcomes of the direct call.
                        bridge.reportTimeCost(invocation);
                    }

                }
            }
        }
    }

    /**
     * Same no-argument flow, returning the PhoneAccountHandle from
     * getUserSelectedOutgoingPhoneAccount or whatever resultBridge yields.
     */
    public static PhoneAccountHandle getUserSelectedOutgoingPhoneAccount(android.telecom.TelecomManager target) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return target.getUserSelectedOutgoingPhoneAccount();
        } else {
            Object t = target;
            Object[] args = new Object[0];
            Invocation invocation = new Invocation("android.telecom.TelecomManager.getUserSelectedOutgoingPhoneAccount()", t, args);
            AopBridge bridge = AopManager.getInstance().getBridge();
            if (bridge.callBeforeBridge(invocation)) {
                // If blocked, the real query is skipped and only the hooks shape the value
                // returned.
                if (!invocation.shouldBlock()) {
                    try {
                        long t1 = 0L;
                        if (bridge.getTp()) {
                            t1 = System.nanoTime();
                        }

                        PhoneAccountHandle res = target.getUserSelectedOutgoingPhoneAccount();
                        if (bridge.getTp()) {
                            long t2 = System.nanoTime();
                            invocation.invokeTimeCost = (t2 - t1) / 1000L;
                        }

                        invocation.setResult(res);
                    } catch (Throwable e) {
                        // Stored for resultBridge rather than thrown here.
                        invocation.setThrowable(e);
                    }
                }

                bridge.callAfterBridge(invocation);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }

                // Must be a PhoneAccountHandle or null to pass the cast.
                return (PhoneAccountHandle)bridge.resultBridge(invocation);
            } else {
                try {
                    long t1 = 0L;
                    if (bridge.getTp()) {
                        t1 = System.nanoTime();
                    }

                    PhoneAccountHandle res;
                    try {
                        res = target.getUserSelectedOutgoingPhoneAccount();
                    } catch (Throwable e) {
                        if (bridge.getTp()) {
                            invocation.invokeTimeCost = (System.nanoTime() - t1) / 1000L;
                        }
                        // Rethrown after its time is recorded, so the finally report has a value
                        // to send.
                        throw e;
                    }

                    if (bridge.getTp()) {
                        long t2 = System.nanoTime();
                        invocation.invokeTimeCost = (t2 - t1) / 1000L;
                    }

                    return res;
                } finally {
                    if (bridge.getTp()) {
                        // Final step of the direct path, run on both return and exception.
                        bridge.reportTimeCost(invocation);
                    }

                }
            }
        }
    }
}
