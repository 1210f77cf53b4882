// Stand-in for mPaaS scan's camera handler (a device's camera, not rebuilt): there is no camera here, so opening
// it reports a camera error to the scan callback; album pictures are still decoded (MaPictureEngineServiceImpl).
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
        if (callback != null) {
            callback.onError(new BQCScanError(1, "no camera on this device"));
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
