// Stand-in for mPaaS scan's camera callback (a device's camera scan service, not rebuilt).
package com.alipay.mobile.bqcscanservice;

public interface BQCScanCallback {
    void onError(BQCScanError error);

    void onParametersSetted(long cameraResId);

    void onPreviewFrameShow();

    void onSurfaceAvaliable();

    void onCameraManualFocusResult(boolean success);

    void onCameraAutoFocus(boolean success);

    void onFirstFrameRecognized();

    void onCameraFrameRecognized(boolean recognized, long frameTime);

    void onCameraParametersSetFailed();

    void onEngineLoadSuccess();

    void onCameraOpened();

    void onCameraReady();

    void onStartingPreview();

    void onCameraErrorResult(int error);

    void onCameraClose();

    void onOuterEnvDetected(boolean outer);

    void onSurfaceUpdated();

    void onPreOpenCamera();

    void onSetEnable();
}
