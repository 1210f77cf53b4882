/*
 * Runs one deferred call to a static helper on NativeBridgePlugin, VoiceBridgePlugin or
 * VoiceBridgePlugin$1, chosen by an integer id, so a target object and one payload travel together
 * as a single Runnable.
 */
package com.briretec.inspect.flutter;

import android.app.Activity;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * 按 classId 将调用转发给对应插件回调的 Runnable。
 */
public final class DispatchRunnable implements Runnable {
    private final int classId;
    private final Object target;
    private final Object payload;

    public DispatchRunnable(Object target, Object payload, int classId) {
        this.classId = classId;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Ids 1, 2 and 3 each pick a fixed helper with fixed casts, and any other id falls to the
        // default branch. A target or payload of the wrong type for the chosen id fails with
        // ClassCastException when run.
        switch (classId) {
            case 3:
                NativeBridgePlugin.$r8$lambda$7gB__wWnvOO1BLaHKg51b_l51KM((Activity) target, (MethodChannel.Result) payload);
                break;
            case 1:
                NativeBridgePlugin.$r8$lambda$ZrtCZptFfH1IDoGdDfbuXNzaxKA((NativeBridgePlugin.PendingPick) target, (Map) payload);
                break;
            case 2:
                VoiceBridgePlugin$1.$r8$lambda$JVl_0yVKboQs3KP_8YIlDV3AHHs((VoiceBridgePlugin$1) target, (String) payload);
                break;
            default:
                VoiceBridgePlugin.$r8$lambda$0oNTKrrZdVrtmv7T0dJpg05rEt0((VoiceBridgePlugin) target, (Map) payload);
                break;
        }
    }
}
