// Stand-in for mPaaS scan's camera scan service (a device's camera scan service, not rebuilt).
package com.alipay.mobile.bqcscanservice;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.TextureView;

import java.util.Map;

public interface MPaasScanService {
    void serviceInit(Bundle bundle);

    void setServiceParameters(Map<String, String> params);

    void setTraceLogger(MPaasLogger.BqcLogger logger);

    CameraHandler getCameraHandler();

    boolean isTorchOn();

    void serviceOut(Bundle bundle);

    void regScanEngine(String scanType, Class<?> engineClass, BQCScanEngine.EngineCallback callback);

    void setDisplay(SurfaceView view);

    void setDisplay(TextureView view);

    void setScanEnable(boolean enable);

    void setScanType(String scanType, BQCCameraParam.MaEngineType engineType);

    void setTorch(boolean on);

    void setZoom(int zoom);

    Camera getCamera();

    void setScanRegion(Rect region);

    void setFocusArea(Rect area);
}
