// Stand-in for mPaaS scan's camera2 characteristics cache (a device's camera, not rebuilt): camera2 is supported
// when the device has a camera at all.
package com.alipay.camera2.util;

import android.content.Context;

public class Camera2CharacteristicsCache {
    private final boolean supported;

    public Camera2CharacteristicsCache(Context context, boolean preload) {
        android.hardware.camera2.CameraManager manager =
                (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        boolean any;
        try {
            any = manager != null && manager.getCameraIdList().length > 0;
        } catch (Exception e) {
            any = false;
        }
        supported = any;
    }

    public boolean supportCamera2() {
        return supported;
    }
}
