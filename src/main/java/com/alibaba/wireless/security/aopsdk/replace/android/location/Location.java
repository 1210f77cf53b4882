package com.alibaba.wireless.security.aopsdk.replace.android.location;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

public class Location  extends AopBridge{
    /**
     * Returns the altitude, possibly replaced by the hooks; location_ is the object actually read.
     */
    public static double getAltitude(android.location.Location location_) throws Throwable{
        if (!ConfigManager.getInstance().isEnabled()) {
            return location_.getAltitude();
        }
        Invocation inv = new Invocation(
                "android.location.Location.getAltitude()",
                location_, new Object[] {  });
        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(inv)) {
            // A blocked read never touches the Location, and the result comes only from what the
            // hooks leave on the Invocation.
            if (!inv.shouldBlock()) {
                try {
                    long start_ = 0;
                    if (bridge.getTp()) {
                        start_ = System.nanoTime();
                    }
                    double result_ = location_.getAltitude();
                    if (bridge.getTp()) {
                        inv.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    }
                    // The primitive double is boxed so it can be stored as the Invocation result.
                    inv.setResult(result_);
                } catch (Throwable t) {
                    inv.setThrowable(t);
                }
            }
            bridge.callAfterBridge(inv);
            if (bridge.getTp()) {
                bridge.reportTimeCost(inv);
            }
            Object result = bridge.resultBridge(inv);
            // The bridge returns an Object, and a primitive double cannot be null, so a null maps
            // to 0 while a non-null value is unboxed.
            return result != null ? (double) result : 0;
        } else {
            // Without interception the real value is returned directly, and when timing is on it
            // is reported in the finally block even if the read throws.
            if (bridge.getTp()) {
                long start_ = System.nanoTime();
                try {
                    return location_.getAltitude();
                } finally {
                    inv.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    bridge.reportTimeCost(inv);
                }
            } else {
                return location_.getAltitude();
            }
        }
    }


    /**
     * Reads latitude along the same bridge path as getAltitude, including the timing and the
     * failure capture.
     */
    public static double getLatitude(android.location.Location location_) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return location_.getLatitude();
        }
        Invocation inv = new Invocation(
                "android.location.Location.getLatitude()",
                location_, new Object[] {  });
        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(inv)) {
            if (!inv.shouldBlock()) {
                try {
                    long start_ = 0;
                    if (bridge.getTp()) {
                        start_ = System.nanoTime();
                    }
                    double result_ = location_.getLatitude();
                    if (bridge.getTp()) {
                        inv.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    }
                    inv.setResult(result_);
                } catch (Throwable t) {
                    inv.setThrowable(t);
                }
            }
            bridge.callAfterBridge(inv);
            if (bridge.getTp()) {
                bridge.reportTimeCost(inv);
            }
            Object result = bridge.resultBridge(inv);
            // A 0 returned here may come from a null bridge result rather than from the real
            // reading.
            return result != null ? (double) result : 0;
        } else {
            if (bridge.getTp()) {
                long start_ = System.nanoTime();
                try {
                    return location_.getLatitude();
                } finally {
                    inv.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    bridge.reportTimeCost(inv);
                }
            } else {
                return location_.getLatitude();
            }
        }
    }

    /**
     * Reads longitude along the same path, with the same empty argument array and block handling.
     */
    public static double getLongitude(android.location.Location location_) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return location_.getLongitude();
        }
        Invocation inv = new Invocation(
                "android.location.Location.getLongitude()",
                location_, new Object[] {  });
        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(inv)) {
            if (!inv.shouldBlock()) {
                try {
                    long start_ = 0;
                    if (bridge.getTp()) {
                        start_ = System.nanoTime();
                    }
                    double result_ = location_.getLongitude();
                    if (bridge.getTp()) {
                        inv.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    }
                    inv.setResult(result_);
                } catch (Throwable t) {
                    inv.setThrowable(t);
                }
            }
            // The after hook sees the captured result or failure before the time cost is reported.
            bridge.callAfterBridge(inv);
            if (bridge.getTp()) {
                bridge.reportTimeCost(inv);
            }
            Object result = bridge.resultBridge(inv);
            // As with the other getters, a null bridge result becomes 0.
            return result != null ? (double) result : 0;
        } else {
            if (bridge.getTp()) {
                long start_ = System.nanoTime();
                try {
                    return location_.getLongitude();
                } finally {
                    inv.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    bridge.reportTimeCost(inv);
                }
            } else {
                return location_.getLongitude();
            }
        }
    }
}
