/*
 * Wraps SensorManager.getDefaultSensor for both the (int) and the (int, boolean) overloads. The
 * manager instance is the invocation target and the arguments are boxed into an array. When
 * ConfigManager enables the feature, the AopManager bridge's before hook may block the lookup, in
 * which case resultBridge supplies the Sensor or null. Otherwise the arguments are read back from
 * the invocation, so values the hook changed are used. The real lookup is then timed in
 * microseconds when getTp is on, and the after hook runs before the bridge's result is cast and
 * returned. When the before hook returns false, the lookup runs with the caller's arguments and
 * only timing is reported.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.hardware;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Static wrappers only; the bridge comes from AopManager on each call.
 */
public class SensorManager extends AopBridge {

    /**
     * Calls SensorManager.getDefaultSensor(int), routed through the AOP bridge when enabled.
     */
    public static android.hardware.Sensor getDefaultSensor(android.hardware.SensorManager sensorManager, int type) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            // getDefaultSensor returns null when the device has no sensor of that type; that null
            // is returned as is.
            return sensorManager.getDefaultSensor(type);
        }

        // The manager is passed as the target so the bridge can see which instance the lookup ran
        // on.
        Object object = sensorManager;
        // type is boxed as an Integer at slot 0, which getArgI(0) reads below.
        Object[] args = new Object[]{type};
        Invocation invocation = new Invocation("android.hardware.SensorManager.getDefaultSensor(int)", object, args);

        AopBridge aopBridge = AopManager.getInstance().getBridge();
        long t = 0;

        if (aopBridge.callBeforeBridge(invocation)) {
            // When blocked, the sensor lookup never runs and the result is whatever resultBridge
            // yields.
            if (invocation.shouldBlock()) {
                aopBridge.callAfterBridge(invocation);
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
                // A null result passes the cast, so a blocked lookup can look like an absent
                // sensor.
                return (android.hardware.Sensor) aopBridge.resultBridge(invocation);
            }
            try {
                // the bridge may have replaced the argument
                int argType = invocation.getArgI(0);
                // The argument is read before timing starts, so only the lookup is measured.
                if (aopBridge.getTp()) {
                    t = System.nanoTime();
                }
                // Only the argument comes from the invocation; the receiver is still the original
                // sensorManager.
                android.hardware.Sensor result = sensorManager.getDefaultSensor(argType);
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - t) / 1000;
                }
                invocation.setResult(result);
            } catch (Throwable throwable) {
                // A thrown failure is kept in the invocation so the after hook and the report
                // still run.
                invocation.setThrowable(throwable);
            }

            aopBridge.callAfterBridge(invocation);
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
            // A value that is not a Sensor raises ClassCastException; null passes through.
            return (android.hardware.Sensor) aopBridge.resultBridge(invocation);
        } else {
            try {
                if (aopBridge.getTp()) {
                    t = System.nanoTime();
                }
                // The caller's original type is used, since no hook ran that could change it.
                final android.hardware.Sensor result = sensorManager.getDefaultSensor(type);
                return result;
            } catch (Throwable throwable) {
                throw throwable;
            } finally {
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - t) / 1000;
                }
                if (aopBridge.getTp()) {
                    // Runs in finally, so lookups that throw are also reported.
                    aopBridge.reportTimeCost(invocation);
                }
            }
        }
    }

    /**
     * Calls SensorManager.getDefaultSensor(int, boolean), routed through the AOP bridge when enabled.
     */
    public static android.hardware.Sensor getDefaultSensor(android.hardware.SensorManager sensorManager, int type, boolean wakeUp) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return sensorManager.getDefaultSensor(type, wakeUp);
        }

        Object object = sensorManager;
        // The slot order, type at 0 and wakeUp at 1, must match the getArgI(0) and getArgZ(1)
        // reads below.
        Object[] args = new Object[]{type, wakeUp};
        Invocation invocation = new Invocation("android.hardware.SensorManager.getDefaultSensor(int,boolean)", object, args);

        AopBridge aopBridge = AopManager.getInstance().getBridge();
        long t = 0;

        if (aopBridge.callBeforeBridge(invocation)) {
            // When blocked, neither argument is read back and no lookup happens.
            if (invocation.shouldBlock()) {
                aopBridge.callAfterBridge(invocation);
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
                return (android.hardware.Sensor) aopBridge.resultBridge(invocation);
            }
            try {
                // the bridge may have replaced the arguments
                int argType = invocation.getArgI(0);
                boolean argWakeUp = invocation.getArgZ(1);
                if (aopBridge.getTp()) {
                    t = System.nanoTime();
                }
                // This overload returns null when no sensor of that type has the requested wake-up
                // property.
                android.hardware.Sensor result = sensorManager.getDefaultSensor(argType, argWakeUp);
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - t) / 1000;
                }
                invocation.setResult(result);
            } catch (Throwable throwable) {
                // The throwable is stored rather than rethrown so the after hook sees the failure.
                invocation.setThrowable(throwable);
            }

            aopBridge.callAfterBridge(invocation);
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
            // The returned Sensor may differ from the lookup's own result if the after hook or
            // resultBridge replaced it.
            return (android.hardware.Sensor) aopBridge.resultBridge(invocation);
        } else {
            try {
                if (aopBridge.getTp()) {
                    t = System.nanoTime();
                }
                // The before hook declined, so the caller's type and wakeUp are used directly and
                // exceptions propagate.
                final android.hardware.Sensor result = sensorManager.getDefaultSensor(type, wakeUp);
                return result;
            } catch (Throwable throwable) {
                throw throwable;
            } finally {
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - t) / 1000;
                }
                if (aopBridge.getTp()) {
                    // Timing is reported on this path even though no before or after hook ran.
                    aopBridge.reportTimeCost(invocation);
                }
            }
        }
    }
}
