// Stand-in for mPaaS scan's camera handler (a device's camera, not rebuilt): a plain camera that opens and shows no
// picture, so it gives no frames; album pictures are decoded (MaPictureEngineServiceImpl).
package com.alipay.mobile.bqcscanservice;

import android.content.Context;

import java.util.Map;

public class CameraHandler {
    private BQCScanCallback callback;
    private boolean open;

    public void init(Context context, BQCScanCallback callback) {
        this.callback = callback;
    }

    public void configAndOpenCamera(Map<String, Object> config) {
        open = true;
        if (callback != null) {
            callback.onCameraOpened();
        }
    }

    public void onSurfaceViewAvailable() {
    }

    public void closeCamera() {
        open = false;
    }

    public void release(long cameraResId) {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }
}
