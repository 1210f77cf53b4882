package com.alibaba.wireless.security.aopsdk.replace.android.hardware.camera2;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

import java.util.concurrent.Executor;

public class CameraManager extends AopBridge{
    /**
     * Returns one camera's characteristics, possibly as altered by the hooks; cameraManager_ is
     * the receiver the real call is made on.
     */
    public static CameraCharacteristics getCameraCharacteristics(android.hardware.camera2.CameraManager cameraManager_,String cameraId_)
            throws Throwable {
        // With hooking disabled the call goes straight through, with no Invocation built and no
        // timing.
        if (!ConfigManager.getInstance().isEnabled()) {
            return cameraManager_.getCameraCharacteristics(cameraId_);
        }
        // The signature string identifies the wrapped API, and the argument array is what the
        // before hook may read or replace.
        Invocation inv = new Invocation(
                "android.hardware.camera2.CameraManager.getCameraCharacteristics(java.lang.String)",
                cameraManager_, new Object[] { cameraId_ });
        AopBridge bridge = AopManager.getInstance().getBridge();
        // A true result means the call is intercepted: hooks run and the returned value comes from
        // the bridge rather than directly from the real call.
        if (bridge.callBeforeBridge(inv)) {
            // A blocked call skips the real lookup, leaving the result to whatever the hooks set
            // on the Invocation.
            if (!inv.shouldBlock()) {
                try {
                    // The id is reread from the Invocation so that a camera id replaced by the
                    // before hook is the one actually queried.
                    String tmpcameraId_ = (String) inv.getArgL(0);
                    long start_ = 0;
                    if (bridge.getTp()) {
                        start_ = System.nanoTime();
                    }
                    CameraCharacteristics result_ = cameraManager_.getCameraCharacteristics(tmpcameraId_);
                    if (bridge.getTp()) {
                        // Elapsed nanoseconds are divided by 1000 to store microseconds,
                        // truncating: 2,500,000 ns becomes 2500, and 999 ns becomes 0.
                        inv.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    }
                    inv.setResult(result_);
                } catch (Throwable t) {
                    inv.setThrowable(t);
                }
            }
            // The after hook runs whether the call succeeded, threw or was blocked, and it runs
            // before the time cost is reported.
            bridge.callAfterBridge(inv);
            if (bridge.getTp()) {
                bridge.reportTimeCost(inv);
            }
            // The caller receives whatever the bridge resolves from the Invocation, cast back to
            // the declared type.
            return (CameraCharacteristics) bridge.resultBridge(inv);
        } else {
            // Without interception the original arguments are used, and the Invocation only
            // carries the timing report.
            if (bridge.getTp()) {
                long start_ = System.nanoTime();
                try {
                    return cameraManager_.getCameraCharacteristics(cameraId_);
                } finally {
                    inv.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    bridge.reportTimeCost(inv);
                }
            } else {
                return cameraManager_.getCameraCharacteristics(cameraId_);
            }
        }
    }

    /**
     * This is the Handler variant of openCamera; the device arrives later through the callback, so
     * the wrapper has no value to return.
     */
    public static void openCamera(android.hardware.camera2.CameraManager cameraManager_,String cameraId_,CameraDevice.StateCallback callback_,Handler handler_)
            throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            cameraManager_.openCamera(cameraId_,callback_,handler_);
            return ;
        }
        Invocation inv = new Invocation(
                "android.hardware.camera2.CameraManager.openCamera(java.lang.String,android.hardware.camera2.CameraDevice$StateCallback,android.os.Handler)",
                cameraManager_, new Object[] { cameraId_,callback_,handler_ });
        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(inv)) {
            if (!inv.shouldBlock()) {
                try {
                    // All three arguments are reread so the before hook can substitute the camera
                    // id, the state callback or the handler.
                    String tmpcameraId_ = (String) inv.getArgL(0);
                    CameraDevice.StateCallback tmpcallback_ = (CameraDevice.StateCallback) inv.getArgL(1);
                    Handler tmphandler_ = (Handler) inv.getArgL(2);
                    long start_ = 0;
                    if (bridge.getTp()) {
                        start_ = System.nanoTime();
                    }
                    cameraManager_.openCamera(tmpcameraId_,tmpcallback_,tmphandler_);
                    if (bridge.getTp()) {
                        inv.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    }
                    // A null result marks completion of a void call before the after hook sees it.
                    inv.setResult(null);
                } catch (Throwable t) {
                    inv.setThrowable(t);
                }
            }
            bridge.callAfterBridge(inv);
            if (bridge.getTp()) {
                bridge.reportTimeCost(inv);
            }
            // The void form of result resolution is used because nothing is returned, but it still
            // runs after the hooks.
            bridge.resultBridgeV(inv);
        } else {
            if (bridge.getTp()) {
                long start_ = System.nanoTime();
                try {
                    cameraManager_.openCamera(cameraId_,callback_,handler_);
                } finally {
                    inv.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    bridge.reportTimeCost(inv);
                }
            } else {
                cameraManager_.openCamera(cameraId_,callback_,handler_);
            }
        }
    }

    /**
     * This is the Executor variant of openCamera, following the same path with the executor in the
     * second argument slot.
     */
    public static void openCamera(android.hardware.camera2.CameraManager cameraManager_,String cameraId_,Executor executor_,CameraDevice.StateCallback callback_)
            throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            cameraManager_.openCamera(cameraId_,executor_,callback_);
            return ;
        }
        Invocation inv = new Invocation(
                "android.hardware.camera2.CameraManager.openCamera(java.lang.String,java.util.concurrent.Executor,android.hardware.camera2.CameraDevice$StateCallback)",
                cameraManager_, new Object[] { cameraId_,executor_,callback_ });
        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(inv)) {
            if (!inv.shouldBlock()) {
                try {
                    // Argument indexes follow the wrapped signature's order, so index 1 is the
                    // executor here, not the callback as in the Handler variant.
                    String tmpcameraId_ = (String) inv.getArgL(0);
                    Executor tmpexecutor_ = (Executor) inv.getArgL(1);
                    CameraDevice.StateCallback tmpcallback_ = (CameraDevice.StateCallback) inv.getArgL(2);
                    long start_ = 0;
                    if (bridge.getTp()) {
                        start_ = System.nanoTime();
                    }
                    cameraManager_.openCamera(tmpcameraId_,tmpexecutor_,tmpcallback_);
                    if (bridge.getTp()) {
                        inv.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    }
                    inv.setResult(null);
                } catch (Throwable t) {
                    inv.setThrowable(t);
                }
            }
            bridge.callAfterBridge(inv);
            if (bridge.getTp()) {
                bridge.reportTimeCost(inv);
            }
            bridge.resultBridgeV(inv);
        } else {
            if (bridge.getTp()) {
                long start_ = System.nanoTime();
                try {
                    cameraManager_.openCamera(cameraId_,executor_,callback_);
                } finally {
                    inv.invokeTimeCost = (System.nanoTime() - start_) / 1000;
                    bridge.reportTimeCost(inv);
                }
            } else {
                cameraManager_.openCamera(cameraId_,executor_,callback_);
            }
        }
    }

}
