/*
 * Routes a set of android.telephony.TelephonyManager calls through an interception bridge: each
 * static method takes the TelephonyManager as inThis, plus that platform method's own parameters,
 * and makes the same platform call. When ConfigManager reports the feature off, the call goes
 * straight to the platform. Otherwise an Invocation is built from a signature string and the
 * arguments, and the AopBridge from AopManager gets callBeforeBridge. If that returns true, the
 * platform call runs unless the invocation is blocked, and its result or throwable is stored on
 * the invocation. callAfterBridge and an optional timing report then follow, and the caller
 * receives what resultBridge (or resultBridgeV for void calls) yields. If it returns false, the
 * platform call runs directly, with its duration still measured and reported when getTp() is true,
 * and nothing is kept between calls except what the getInstance() lookups return.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.telephony;

import android.os.PersistableBundle;
import android.telecom.PhoneAccountHandle;
import android.telephony.CellLocation;
import android.telephony.ServiceState;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

import java.util.List;
import java.util.Map;

/**
 * Holds only static wrappers and no fields. Every wrapper looks up its bridge through AopManager
 * on each call instead of using an instance of this class, so a new wrapper needs the same before,
 * call, after, report and result sequence to behave like its neighbours.
 */
public class TelephonyManager extends AopBridge {

    /**
     * Returns the cell info list either straight from the platform or, on the hooked path,
     * whatever resultBridge produces after seeing the platform result. This structure repeats in
     * every other wrapper in the file, which differ only in the call, its arguments and how the
     * result is cast.
     */
    public static List getAllCellInfo(final android.telephony.TelephonyManager inThis) throws Throwable {
        // With the configuration off, the platform is called directly: no Invocation is built, no
        // hook runs, nothing is timed, and any exception from the platform reaches the caller as
        // is.
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getAllCellInfo();
        }
        // Methods without parameters still pass an empty array, so the Invocation always has an
        // argument array, and index-based reads such as getArgI and getArgL line up with the
        // platform method's parameter positions in the wrappers that take arguments.
        final Object[] args = new Object[]{};
        // The signature string carries the full platform class name, the method name and the
        // parameter type list, so overloads such as getDeviceId() and getDeviceId(int) get
        // distinct keys. Changing this text changes how the bridge identifies the call.
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getAllCellInfo()", inThis, args);
        // Looked up on every call rather than kept in a field, so each call uses whatever bridge
        // AopManager returns at that moment.
        final AopBridge bridge = AopManager.getInstance().getBridge();
        // Stays zero unless getTp() is true when the platform call is about to start; elapsed time
        // is computed only under that same check.
        long start = 0;
        // A true return selects the hooked path, where the bridge sees the call before and after
        // it runs and supplies the return value. False falls through to the plain timed call
        // below, which never reaches callAfterBridge or resultBridge.
        if (bridge.callBeforeBridge(invocation)) {
            // When the invocation is blocked, the platform is never called, so neither setResult
            // nor setThrowable runs here and the invocation reaches callAfterBridge with no
            // outcome recorded by this method.
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final List result = inThis.getAllCellInfo();
                    if (bridge.getTp()) {
                        // Nanoseconds divided by 1000 give microseconds, truncated: 1,500,000 ns
                        // becomes 1500 and 999 ns becomes 0. The interval covers only the platform
                        // call, not either hook.
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    // The platform value is stored on the invocation instead of being returned, so
                    // callAfterBridge and resultBridge can read it before the caller gets
                    // anything.
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    // Any Throwable from the platform is captured rather than rethrown here, so
                    // the after hook can see the failure. The elapsed-time line above is skipped
                    // in that case, so this method does not write invokeTimeCost.
                    invocation.setThrowable(e);
                }
            }
            // Runs for all three outcomes of the hooked path: a stored result, a stored throwable,
            // or a blocked call with neither.
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                // Reporting comes after callAfterBridge, so the report sees the invocation in its
                // final state. For a blocked call, invokeTimeCost has not been written by this
                // method.
                bridge.reportTimeCost(invocation);
            }
            // The caller gets resultBridge's value cast to List, which may differ from what the
            // platform returned; a null from resultBridge passes through as null.
            return (List) bridge.resultBridge(invocation);
        }
        // Fallback for calls the bridge did not take: the platform is called with the original
        // parameters, and only timing is added.
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final List result;
        // The finally block records and reports the duration even when the platform call throws.
        // The exception then propagates to the caller unchanged, unlike on the hooked path, where
        // it is handed to the invocation.
        try {
            result = inThis.getAllCellInfo();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Same flow as getAllCellInfo, but the int result must survive a trip through Object on the
     * hooked path before it reaches the caller.
     */
    public static int getCallComposerStatus(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getCallComposerStatus();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getCallComposerStatus()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final int result = inThis.getCallComposerStatus();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    // The int is autoboxed to Integer when stored, so the after hook and
                    // resultBridge see a boxed value.
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            final Object resultObj = bridge.resultBridge(invocation);
            // Default used when resultBridge yields null, so a hooked call with no value from the
            // bridge returns 0 instead of failing on unboxing.
            int result = 0;
            if (resultObj != null) {
                // Casting Object to int unboxes through Integer: an Integer 3 becomes 3, while any
                // other non-null type fails with ClassCastException at this point.
                result = (int) resultObj;
            }
            return result;
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        // Declared final and assigned inside the try, so the compiler can prove it is set before
        // the return that follows the finally block.
        final int result;
        try {
            result = inThis.getCallComposerStatus();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Int wrapper on the same pattern; a null from the bridge reads as 0, which the caller cannot
     * tell apart from a genuine 0 returned by the platform.
     */
    public static int getCallState(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getCallState();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getCallState()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    // start is taken only after callBeforeBridge has returned, so time spent in
                    // the before hook is not part of invokeTimeCost.
                    final int result = inThis.getCallState();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            final Object resultObj = bridge.resultBridge(invocation);
            int result = 0;
            if (resultObj != null) {
                result = (int) resultObj;
            }
            return result;
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final int result;
        try {
            // On this path the Invocation never receives a result; it serves only to carry the
            // measured time into reportTimeCost.
            result = inThis.getCallState();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Takes no subscription argument of its own: the platform method is called on inThis with no
     * parameters, under its own signature key.
     */
    public static int getCallStateForSubscription(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getCallStateForSubscription();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getCallStateForSubscription()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final int result = inThis.getCallStateForSubscription();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            final Object resultObj = bridge.resultBridge(invocation);
            int result = 0;
            if (resultObj != null) {
                // resultObj is fetched once, then both null-checked and unboxed from that single
                // value, so resultBridge runs exactly once per hooked call.
                result = (int) resultObj;
            }
            return result;
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final int result;
        try {
            result = inThis.getCallStateForSubscription();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Object-typed wrapper with no unboxing step: the bridge value is cast straight to
     * PersistableBundle.
     */
    public static PersistableBundle getCarrierConfig(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getCarrierConfig();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getCarrierConfig()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final PersistableBundle result = inThis.getCarrierConfig();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    // A null bundle from the platform is stored as is; nothing here tells it apart
                    // from a call that produced no value.
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // resultBridge's value must be a PersistableBundle or null. Any other type fails the
            // cast with ClassCastException here, after both hooks and the time report have already
            // run.
            return (PersistableBundle) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final PersistableBundle result;
        try {
            result = inThis.getCarrierConfig();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Returns the platform CellLocation or the bridge's substitute; the object is passed along by
     * reference, with no copy made in this method.
     */
    public static CellLocation getCellLocation(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getCellLocation();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getCellLocation()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final CellLocation result = inThis.getCellLocation();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (CellLocation) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final CellLocation result;
        try {
            // With the bridge declining the call, the platform reference is returned as is once
            // the timing has been reported.
            result = inThis.getCellLocation();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Int wrapper with the same null-to-0 rule at the hooked return as the other int getters in
     * this file.
     */
    public static int getDataNetworkType(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getDataNetworkType();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getDataNetworkType()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    // The subtraction that follows is gated by the same getTp() check as start:
                    // for example, start 1,000,000 ns and end 1,250,000 ns give an invokeTimeCost
                    // of 250.
                    final int result = inThis.getDataNetworkType();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // The platform value set on the invocation is not what is returned here; the caller
            // sees only what resultBridge yields, after unboxing.
            final Object resultObj = bridge.resultBridge(invocation);
            int result = 0;
            if (resultObj != null) {
                result = (int) resultObj;
            }
            return result;
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final int result;
        try {
            result = inThis.getDataNetworkType();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * No-argument overload, keyed by a signature ending in (); its hooked result is cast to
     * String, and null passes through.
     */
    public static String getDeviceId(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getDeviceId();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getDeviceId()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final String result = inThis.getDeviceId();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // String cast of the bridge value; a non-String from resultBridge throws
            // ClassCastException here rather than inside the guarded try.
            return (String) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final String result;
        try {
            result = inThis.getDeviceId();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Slot-indexed overload: on the hooked path the slot index travels through the Invocation and
     * is read back before the platform call.
     */
    public static String getDeviceId(final android.telephony.TelephonyManager inThis, final int inSlotIndex) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getDeviceId(inSlotIndex);
        }
        // The int is autoboxed into the argument array at index 0, the position getArgI(0) reads
        // back below.
        final Object[] args = new Object[]{inSlotIndex};
        // The (int) suffix separates this key from the no-argument getDeviceId wrapper above.
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getDeviceId(int)", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Reading the slot from the invocation rather than from inSlotIndex means the
                    // platform receives whatever the invocation holds after callBeforeBridge. The
                    // read sits inside the try, so a failure there is stored with setThrowable
                    // instead of escaping.
                    final int slotIndex = invocation.getArgI(0);
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final String result = inThis.getDeviceId(slotIndex);
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (String) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final String result;
        try {
            // The fallback passes the parameter directly, since no hook has seen the invocation on
            // this path.
            result = inThis.getDeviceId(inSlotIndex);
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * String wrapper: like every object-returning wrapper here, it passes a null from the platform
     * or from resultBridge through to the caller.
     */
    public static String getDeviceSoftwareVersion(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getDeviceSoftwareVersion();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getDeviceSoftwareVersion()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    // The timing window opens after the getTp() check above and closes immediately
                    // after this call returns normally.
                    final String result = inThis.getDeviceSoftwareVersion();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (String) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final String result;
        try {
            // An exception here skips the return but not the finally, so the time report still
            // happens before it leaves.
            result = inThis.getDeviceSoftwareVersion();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * The raw Map type is used both for the platform result and for the hooked cast. No key or
     * value types are checked, so a Map of any contents from resultBridge reaches the caller.
     */
    public static Map getEmergencyNumberList(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getEmergencyNumberList();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getEmergencyNumberList()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    // The map reference is stored on the invocation as returned; this method does
                    // not copy it, so the bridge and the caller may hold the same map.
                    final Map result = inThis.getEmergencyNumberList();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (Map) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final Map result;
        try {
            result = inThis.getEmergencyNumberList();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Slot-specific overload of the map wrapper, keyed with (int) and reading its slot back
     * through getArgI(0).
     */
    public static Map getEmergencyNumberList(final android.telephony.TelephonyManager inThis, final int inSlotIndex) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getEmergencyNumberList(inSlotIndex);
        }
        final Object[] args = new Object[]{inSlotIndex};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getEmergencyNumberList(int)", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Unpacked after callBeforeBridge and before timing starts, so reading the
                    // argument is not counted in invokeTimeCost.
                    final int slotIndex = invocation.getArgI(0);
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final Map result = inThis.getEmergencyNumberList(slotIndex);
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (Map) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final Map result;
        try {
            // Uses inSlotIndex unchanged, because the argument array is only consulted on the
            // hooked path.
            result = inThis.getEmergencyNumberList(inSlotIndex);
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * List wrapper with no arguments. Exceptions on the hooked path go to setThrowable, while on
     * the fallback path they leave through the finally block.
     */
    public static List getEquivalentHomePlmns(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getEquivalentHomePlmns();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getEquivalentHomePlmns()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    // A blocked invocation skips this call entirely, so the list the caller gets
                    // then depends only on resultBridge.
                    final List result = inThis.getEquivalentHomePlmns();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (List) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final List result;
        try {
            result = inThis.getEquivalentHomePlmns();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Array-returning wrapper: the hooked cast requires an actual String[], so an Object[] holding
     * strings from resultBridge would fail with ClassCastException.
     */
    public static String[] getForbiddenPlmns(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getForbiddenPlmns();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getForbiddenPlmns()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    // The platform array is stored on the invocation without copying in this
                    // method, so the bridge and the caller may end up sharing one array.
                    final String[] result = inThis.getForbiddenPlmns();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (String[]) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final String[] result;
        try {
            result = inThis.getForbiddenPlmns();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * String wrapper on the common pattern, with the bridge's value, not necessarily the
     * platform's, returned on the hooked path.
     */
    public static String getGroupIdLevel1(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getGroupIdLevel1();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getGroupIdLevel1()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    // Any exception from this call is caught below and kept on the invocation, so
                    // it surfaces only if the bridge passes it on.
                    final String result = inThis.getGroupIdLevel1();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (String) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final String result;
        try {
            // Plain call with timing only; callAfterBridge is not invoked on this path.
            result = inThis.getGroupIdLevel1();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Three-argument wrapper: on the hooked path all three arguments are read back from the
     * invocation by position before the platform call.
     */
    public static String getIccAuthentication(final android.telephony.TelephonyManager inThis, final int inAppType, final int inAuthType, final String inData) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getIccAuthentication(inAppType, inAuthType, inData);
        }
        // Order here fixes the indices used below: appType at 0, authType at 1, data at 2. The
        // ints are boxed, and a null data is stored as null.
        final Object[] args = new Object[]{inAppType, inAuthType, inData};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getIccAuthentication(int,int,java.lang.String)", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // getArgI serves the int positions and getArgL the object position. Swapping
                    // indices 0 and 1 would still compile but would hand the platform the two ints
                    // in the wrong order.
                    final int appType = invocation.getArgI(0);
                    final int authType = invocation.getArgI(1);
                    // A null data casts to String without error; a non-String at index 2 fails the
                    // cast inside the try and is stored as the invocation's throwable.
                    final String data = (String) invocation.getArgL(2);
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final String result = inThis.getIccAuthentication(appType, authType, data);
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (String) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final String result;
        try {
            // The fallback forwards the three original parameters in declaration order.
            result = inThis.getIccAuthentication(inAppType, inAuthType, inData);
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * No-argument overload, distinct from getImei(int) only by its signature key and the absence
     * of an argument read.
     */
    public static String getImei(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getImei();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getImei()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final String result = inThis.getImei();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // If the platform threw, the invocation holds a throwable instead of a result, and
            // this return depends on how resultBridge treats it.
            return (String) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final String result;
        try {
            result = inThis.getImei();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Slot overload following the getDeviceId(int) pattern: boxed into args, read back with
     * getArgI(0) on the hooked path, and taken from inSlotIndex on the fallback path.
     */
    public static String getImei(final android.telephony.TelephonyManager inThis, final int inSlotIndex) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getImei(inSlotIndex);
        }
        final Object[] args = new Object[]{inSlotIndex};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getImei(int)", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    final int slotIndex = invocation.getArgI(0);
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    // Called with the slot read from the invocation, which need not equal
                    // inSlotIndex once callBeforeBridge has seen it.
                    final String result = inThis.getImei(slotIndex);
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (String) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final String result;
        try {
            result = inThis.getImei(inSlotIndex);
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * String wrapper; both the hooked and the fallback return may be null.
     */
    public static String getLine1Number(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getLine1Number();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getLine1Number()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    // The measured interval excludes the before hook, which has already finished
                    // by the time start is taken.
                    final String result = inThis.getLine1Number();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (String) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final String result;
        try {
            result = inThis.getLine1Number();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * String wrapper on the common pattern, with no argument to carry through the invocation.
     */
    public static String getManualNetworkSelectionPlmn(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getManualNetworkSelectionPlmn();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getManualNetworkSelectionPlmn()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final String result = inThis.getManualNetworkSelectionPlmn();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // The value cast here comes after callAfterBridge and reportTimeCost, so both have run
            // even if this cast fails.
            return (String) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final String result;
        try {
            result = inThis.getManualNetworkSelectionPlmn();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * No-argument getMeid; the hooked return is cast from resultBridge, the fallback returns the
     * platform value.
     */
    public static String getMeid(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getMeid();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getMeid()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final String result = inThis.getMeid();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (String) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final String result;
        try {
            result = inThis.getMeid();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Slot overload of getMeid; the int is boxed at index 0 and read back before timing begins.
     */
    public static String getMeid(final android.telephony.TelephonyManager inThis, final int inSlotIndex) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getMeid(inSlotIndex);
        }
        final Object[] args = new Object[]{inSlotIndex};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getMeid(int)", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    final int slotIndex = invocation.getArgI(0);
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    // A failure here or in getArgI above lands in the same catch and is stored
                    // with setThrowable.
                    final String result = inThis.getMeid(slotIndex);
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (String) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final String result;
        try {
            result = inThis.getMeid(inSlotIndex);
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * String wrapper; on the fallback path the Invocation built above only carries timing into the
     * report.
     */
    public static String getNai(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getNai();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getNai()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final String result = inThis.getNai();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (String) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final String result;
        try {
            // Exceptions pass through the finally unchanged to the caller.
            result = inThis.getNai();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Int wrapper: a null from resultBridge yields 0 at the hooked return.
     */
    public static int getNetworkSelectionMode(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getNetworkSelectionMode();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getNetworkSelectionMode()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final int result = inThis.getNetworkSelectionMode();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // Fetched once into resultObj so the null check and the unboxing see the same value.
            final Object resultObj = bridge.resultBridge(invocation);
            int result = 0;
            if (resultObj != null) {
                result = (int) resultObj;
            }
            return result;
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final int result;
        try {
            result = inThis.getNetworkSelectionMode();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Void wrapper for a call that hands its outcome to a callback on an executor. There is no
     * return value to intercept, so the hooked path ends with resultBridgeV instead of a cast.
     */
    public static void getNetworkSlicingConfiguration(final android.telephony.TelephonyManager inThis, final java.util.concurrent.Executor inExecutor, final android.os.OutcomeReceiver inCallback) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            inThis.getNetworkSlicingConfiguration(inExecutor, inCallback);
            // The explicit return is required because the method is void and the rest of the body
            // must not run when the configuration is off.
            return;
        }
        final Object[] args = new Object[]{inExecutor, inCallback};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getNetworkSlicingConfiguration(java.util.concurrent.Executor,android.os.OutcomeReceiver)", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Executor and callback are read back from the invocation, so the platform
                    // receives whatever objects it holds at this point; a wrong type fails the
                    // cast and is stored as the throwable.
                    final java.util.concurrent.Executor executor = (java.util.concurrent.Executor) invocation.getArgL(0);
                    final android.os.OutcomeReceiver callback = (android.os.OutcomeReceiver) invocation.getArgL(1);
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    inThis.getNetworkSlicingConfiguration(executor, callback);
                    if (bridge.getTp()) {
                        // Measures only how long the platform call takes to return; anything
                        // delivered later through the callback falls outside this interval.
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    // A null result is stored after a normal return, so the invocation carries a
                    // completed outcome just as in the value-returning wrappers.
                    invocation.setResult(null);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // Called for its effect only: any value it produces is discarded, and the method
            // returns normally unless it throws.
            bridge.resultBridgeV(invocation);
        } else {
            if (bridge.getTp()) {
                start = System.nanoTime();
            }
            try {
                inThis.getNetworkSlicingConfiguration(inExecutor, inCallback);
            } finally {
                if (bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                }
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

    /**
     * Int wrapper with the null-to-0 default on the hooked path and a direct int return on the
     * fallback.
     */
    public static int getNetworkType(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getNetworkType();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getNetworkType()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    // The int is boxed when passed to setResult a few lines below, then unboxed
                    // again after resultBridge.
                    final int result = inThis.getNetworkType();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            final Object resultObj = bridge.resultBridge(invocation);
            int result = 0;
            if (resultObj != null) {
                result = (int) resultObj;
            }
            return result;
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final int result;
        try {
            result = inThis.getNetworkType();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Object wrapper returning a PhoneAccountHandle, cast from resultBridge on the hooked path.
     */
    public static PhoneAccountHandle getPhoneAccountHandle(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getPhoneAccountHandle();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getPhoneAccountHandle()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    // A null handle from the platform is kept as the invocation result like any
                    // other value.
                    final PhoneAccountHandle result = inThis.getPhoneAccountHandle();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (PhoneAccountHandle) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final PhoneAccountHandle result;
        try {
            result = inThis.getPhoneAccountHandle();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Int wrapper; 0 is returned both when resultBridge yields null and when the platform or
     * bridge value is 0.
     */
    public static int getPreferredOpportunisticDataSubscription(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getPreferredOpportunisticDataSubscription();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getPreferredOpportunisticDataSubscription()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final int result = inThis.getPreferredOpportunisticDataSubscription();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // Only an Integer or null works here, since the cast below unboxes through Integer.
            final Object resultObj = bridge.resultBridge(invocation);
            int result = 0;
            if (resultObj != null) {
                result = (int) resultObj;
            }
            return result;
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final int result;
        try {
            result = inThis.getPreferredOpportunisticDataSubscription();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Object wrapper for ServiceState; the hooked value passes a cast to ServiceState before
     * reaching the caller.
     */
    public static ServiceState getServiceState(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getServiceState();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getServiceState()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final ServiceState result = inThis.getServiceState();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (ServiceState) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final ServiceState result;
        try {
            // Fallback path: no hook runs, but the time is still reported if getTp() is true.
            result = inThis.getServiceState();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * String wrapper following the common pattern, without arguments.
     */
    public static String getSimOperator(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getSimOperator();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getSimOperator()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    // Stored through setResult below, never returned directly on the hooked path.
                    final String result = inThis.getSimOperator();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (String) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final String result;
        try {
            result = inThis.getSimOperator();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * String wrapper; a blocked invocation means this platform call is skipped and only
     * resultBridge decides the returned String.
     */
    public static String getSimOperatorName(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getSimOperatorName();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getSimOperatorName()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final String result = inThis.getSimOperatorName();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (String) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final String result;
        try {
            result = inThis.getSimOperatorName();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * String wrapper; the hooked path captures exceptions, the fallback path lets them propagate
     * after reporting time.
     */
    public static String getSimSerialNumber(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getSimSerialNumber();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getSimSerialNumber()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final String result = inThis.getSimSerialNumber();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // The String cast happens outside the try/catch, so a type mismatch here reaches the
            // caller directly.
            return (String) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final String result;
        try {
            result = inThis.getSimSerialNumber();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * String wrapper on the common pattern; the platform call is timed only when getTp() is true.
     */
    public static String getSubscriberId(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getSubscriberId();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getSubscriberId()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final String result = inThis.getSubscriberId();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (String) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final String result;
        try {
            // The duration is recorded in the finally block, so even a failing call yields an
            // invokeTimeCost for the report.
            result = inThis.getSubscriberId();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * No-argument int overload, keyed by a signature ending in ().
     */
    public static int getSubscriptionId(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getSubscriptionId();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getSubscriptionId()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final int result = inThis.getSubscriptionId();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            final Object resultObj = bridge.resultBridge(invocation);
            int result = 0;
            if (resultObj != null) {
                result = (int) resultObj;
            }
            return result;
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final int result;
        try {
            result = inThis.getSubscriptionId();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Overload keyed by the fully qualified android.telecom.PhoneAccountHandle parameter type; the
     * handle travels through the invocation as an object argument.
     */
    public static int getSubscriptionId(final android.telephony.TelephonyManager inThis, final PhoneAccountHandle inPhoneAccountHandle) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getSubscriptionId(inPhoneAccountHandle);
        }
        final Object[] args = new Object[]{inPhoneAccountHandle};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getSubscriptionId(android.telecom.PhoneAccountHandle)", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // getArgL returns the stored object, cast back to PhoneAccountHandle; a null
                    // handle passes the cast and reaches the platform as null.
                    final PhoneAccountHandle phoneAccountHandle = (PhoneAccountHandle) invocation.getArgL(0);
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final int result = inThis.getSubscriptionId(phoneAccountHandle);
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // Null from resultBridge becomes 0 here, matching the no-argument overload above.
            final Object resultObj = bridge.resultBridge(invocation);
            int result = 0;
            if (resultObj != null) {
                result = (int) resultObj;
            }
            return result;
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final int result;
        try {
            // The original handle parameter goes straight to the platform on this path.
            result = inThis.getSubscriptionId(inPhoneAccountHandle);
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * List wrapper: the returned list is cast from resultBridge on the hooked path, and a null
     * passes through.
     */
    public static List getUiccCardsInfo(final android.telephony.TelephonyManager inThis) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.getUiccCardsInfo();
        }
        final Object[] args = new Object[]{};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.getUiccCardsInfo()", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    // The list reference is stored without a copy for the after hook and
                    // resultBridge to inspect.
                    final List result = inThis.getUiccCardsInfo();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            return (List) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final List result;
        try {
            result = inThis.getUiccCardsInfo();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }

    /**
     * Void wrapper like getNetworkSlicingConfiguration, with the callback typed as the nested
     * TelephonyManager.CellInfoCallback.
     */
    public static void requestCellInfoUpdate(final android.telephony.TelephonyManager inThis, final java.util.concurrent.Executor inExecutor, final android.telephony.TelephonyManager.CellInfoCallback inCallback) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            inThis.requestCellInfoUpdate(inExecutor, inCallback);
            return;
        }
        final Object[] args = new Object[]{inExecutor, inCallback};
        // The nested callback type is written with a $ separator, its binary class name, rather
        // than the dot used in the Java parameter declaration.
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.requestCellInfoUpdate(java.util.concurrent.Executor,android.telephony.TelephonyManager$CellInfoCallback)", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    final java.util.concurrent.Executor executor = (java.util.concurrent.Executor) invocation.getArgL(0);
                    // The cast to the nested callback type happens inside the try, so a mismatched
                    // argument is recorded as the throwable rather than thrown.
                    final android.telephony.TelephonyManager.CellInfoCallback callback = (android.telephony.TelephonyManager.CellInfoCallback) invocation.getArgL(1);
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    // Only the time to return from this call is measured; callback delivery on the
                    // executor happens outside it.
                    inThis.requestCellInfoUpdate(executor, callback);
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(null);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // Ends the hooked path for the void call; nothing is returned whatever resultBridgeV
            // yields.
            bridge.resultBridgeV(invocation);
        } else {
            if (bridge.getTp()) {
                start = System.nanoTime();
            }
            try {
                // The fallback forwards the original executor and callback and reports time even
                // if registration throws.
                inThis.requestCellInfoUpdate(inExecutor, inCallback);
            } finally {
                if (bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                }
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

    /**
     * Returns a NetworkScan on either path. On the hooked path, the object comes from resultBridge
     * rather than straight from the platform call.
     */
    public static android.telephony.NetworkScan requestNetworkScan(final android.telephony.TelephonyManager inThis, final android.telephony.NetworkScanRequest inRequest, final java.util.concurrent.Executor inExecutor, final android.telephony.TelephonyScanManager.NetworkScanCallback inCallback) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return inThis.requestNetworkScan(inRequest, inExecutor, inCallback);
        }
        // Request, executor and callback occupy indices 0, 1 and 2, the order the getArgL reads
        // below rely on.
        final Object[] args = new Object[]{inRequest, inExecutor, inCallback};
        final Invocation invocation = new Invocation("android.telephony.TelephonyManager.requestNetworkScan(android.telephony.NetworkScanRequest,java.util.concurrent.Executor,android.telephony.TelephonyScanManager$NetworkScanCallback)", inThis, args);
        final AopBridge bridge = AopManager.getInstance().getBridge();
        long start = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    final android.telephony.NetworkScanRequest request = (android.telephony.NetworkScanRequest) invocation.getArgL(0);
                    final java.util.concurrent.Executor executor = (java.util.concurrent.Executor) invocation.getArgL(1);
                    // All three objects are unpacked before timing starts, and any failed cast
                    // among them is stored with setThrowable.
                    final android.telephony.TelephonyScanManager.NetworkScanCallback callback = (android.telephony.TelephonyScanManager.NetworkScanCallback) invocation.getArgL(2);
                    if (bridge.getTp()) {
                        start = System.nanoTime();
                    }
                    final android.telephony.NetworkScan result = inThis.requestNetworkScan(request, executor, callback);
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
                    }
                    invocation.setResult(result);
                } catch (final Throwable e) {
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // A non-null value from resultBridge that is not a NetworkScan fails this cast after
            // the hooks and the report have run.
            return (android.telephony.NetworkScan) bridge.resultBridge(invocation);
        }
        if (bridge.getTp()) {
            start = System.nanoTime();
        }
        final android.telephony.NetworkScan result;
        try {
            // The fallback passes the original three parameters; if the platform throws, timing is
            // still reported before the exception leaves.
            result = inThis.requestNetworkScan(inRequest, inExecutor, inCallback);
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - start) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
        return result;
    }
}
