/*
 * Wraps the two static Camera.open overloads so that, when enabled, each call is recorded as an
 * Invocation and passed to the AopManager bridge. The bridge's before hook may block the open, in
 * which case no camera is opened and resultBridge supplies whatever Camera, or null, is returned.
 * Otherwise the real open runs, timed in microseconds when getTp is on, its result or throwable is
 * stored, and the after hook runs before the bridge's result is cast back. open(int) reads its
 * camera id back from the invocation after the before hook, so a changed argument is used.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.hardware;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Static wrappers only; the bridge is fetched from AopManager on every call.
 */
public class Camera extends AopBridge {

    /**
     * Calls Camera.open(), routed through the AOP bridge when enabled.
     */
    public static android.hardware.Camera open() throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            // When disabled, nothing is recorded and any RuntimeException from the platform
            // reaches the caller directly.
            return android.hardware.Camera.open();
        }

        // Camera.open() is static, so there is no receiver and the target is null.
        Object object = null;
        Object[] args = new Object[]{};
        Invocation invocation = new Invocation("android.hardware.Camera.open()", object, args);

        AopBridge aopBridge = AopManager.getInstance().getBridge();
        long t = 0;

        if (aopBridge.callBeforeBridge(invocation)) {
            // When blocked, no camera is opened, so the hardware stays free unless the bridge
            // supplies its own instance.
            if (invocation.shouldBlock()) {
                aopBridge.callAfterBridge(invocation);
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
                // The cast accepts null, so a blocked call can return null to the caller.
                return (android.hardware.Camera) aopBridge.resultBridge(invocation);
            }
            try {
                if (aopBridge.getTp()) {
                    t = System.nanoTime();
                }
                // Camera.open() returns null when the device has no back-facing camera, so a null
                // result can also come from a successful call.
                android.hardware.Camera result = android.hardware.Camera.open();
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - t) / 1000;
                }
                invocation.setResult(result);
            } catch (Throwable throwable) {
                // Failures such as a RuntimeException when the camera cannot be connected are kept
                // in the invocation rather than thrown here.
                invocation.setThrowable(throwable);
            }

            aopBridge.callAfterBridge(invocation);
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
            // A bridge result that is not a Camera raises ClassCastException here, while null
            // passes through.
            return (android.hardware.Camera) aopBridge.resultBridge(invocation);
        } else {
            try {
                if (aopBridge.getTp()) {
                    t = System.nanoTime();
                }
                // The before hook declined, so the call runs as written and its exception is
                // rethrown.
                final android.hardware.Camera result = android.hardware.Camera.open();
                return result;
            } catch (Throwable throwable) {
                throw throwable;
            } finally {
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - t) / 1000;
                }
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
            }
        }
    }

    /**
     * Calls Camera.open(int), routed through the AOP bridge when enabled.
     */
    public static android.hardware.Camera open(int cameraId) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return android.hardware.Camera.open(cameraId);
        }

        Object object = null;
        // The camera id is boxed into slot 0, which getArgI(0) reads back below.
        Object[] args = new Object[]{cameraId};
        Invocation invocation = new Invocation("android.hardware.Camera.open(int)", object, args);

        AopBridge aopBridge = AopManager.getInstance().getBridge();
        long t = 0;

        if (aopBridge.callBeforeBridge(invocation)) {
            if (invocation.shouldBlock()) {
                aopBridge.callAfterBridge(invocation);
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
                return (android.hardware.Camera) aopBridge.resultBridge(invocation);
            }
            try {
                // the bridge may have replaced the argument
                int argCameraId = invocation.getArgI(0);
                // The argument is read before the clock starts, so the measured time covers only
                // the open itself.
                if (aopBridge.getTp()) {
                    t = System.nanoTime();
                }
                android.hardware.Camera result = android.hardware.Camera.open(argCameraId);
                if (aopBridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - t) / 1000;
                }
                invocation.setResult(result);
            } catch (Throwable throwable) {
                invocation.setThrowable(throwable);
            }

            aopBridge.callAfterBridge(invocation);
            if (aopBridge.getTp()) {
                aopBridge.reportTimeCost(invocation);
            }
            // The caller may receive a different Camera, or null, if the after hook or
            // resultBridge changed the result.
            return (android.hardware.Camera) aopBridge.resultBridge(invocation);
        } else {
            try {
                if (aopBridge.getTp()) {
                    t = System.nanoTime();
                }
                // This path uses the caller's original cameraId, because no hook ran that could
                // have changed it.
                final android.hardware.Camera result = android.hardware.Camera.open(cameraId);
                return result;
            } catch (Throwable throwable) {
                throw throwable;
            } finally {
                if (aopBridge.getTp()) {
                    // The finally block runs whether open succeeds or throws, so failed opens are
                    // timed and reported too.
                    invocation.invokeTimeCost = (System.nanoTime() - t) / 1000;
                }
                if (aopBridge.getTp()) {
                    aopBridge.reportTimeCost(invocation);
                }
            }
        }
    }
}
