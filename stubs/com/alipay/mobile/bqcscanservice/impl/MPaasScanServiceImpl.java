// Stand-in for mPaaS scan's camera scan service (a device's camera, not rebuilt): keeps its settings; with no
// camera there are no frames, and the torch stays off.
package com.alipay.mobile.bqcscanservice.impl;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.TextureView;

import com.alipay.mobile.bqcscanservice.BQCCameraParam;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.bqcscanservice.MPaasLogger;
import com.alipay.mobile.bqcscanservice.MPaasScanService;

import java.util.HashMap;
import java.util.Map;

public class MPaasScanServiceImpl implements MPaasScanService {
    private final CameraHandler cameraHandler = new CameraHandler();
    private final Map<String, String> params = new HashMap<>();
    private BQCScanEngine.EngineCallback engineCallback;
    private String scanType;
    private boolean scanEnabled;
    private int zoom;
    private Rect scanRegion;

    @Override
    public void serviceInit(Bundle bundle) {
    }

    @Override
    public void setServiceParameters(Map<String, String> p) {
        if (p != null) params.putAll(p);
    }

    @Override
    public void setTraceLogger(MPaasLogger.BqcLogger logger) {
    }

    @Override
    public CameraHandler getCameraHandler() {
        return cameraHandler;
    }

    @Override
    public boolean isTorchOn() {
        return false;
    }

    @Override
    public void serviceOut(Bundle bundle) {
        engineCallback = null;
        cameraHandler.closeCamera();
    }

    @Override
    public void regScanEngine(String type, Class<?> engineClass, BQCScanEngine.EngineCallback callback) {
        scanType = type;
        engineCallback = callback;
    }

    /**
     * The view is ignored in this stub, unlike mPaaS, which shows the camera preview in it.
     */
    @Override
    public void setDisplay(SurfaceView view) {
    }

    @Override
    public void setDisplay(TextureView view) {
    }

    @Override
    public void setScanEnable(boolean enable) {
        scanEnabled = enable;
    }

    @Override
    public void setScanType(String type, BQCCameraParam.MaEngineType engineType) {
        scanType = type;
    }

    @Override
    public void setTorch(boolean on) {
    }

    @Override
    public void setZoom(int value) {
        zoom = value;
    }

    /**
     * Always null here, unlike mPaaS, which hands back the camera it has opened.
     */
    @Override
    public Camera getCamera() {
        return null;
    }

    @Override
    public void setScanRegion(Rect region) {
        scanRegion = region;
    }

    @Override
    public void setFocusArea(Rect area) {
    }
}
