/*
 * Gives empty bodies to the listed scan-service callbacks, so a subclass handles only the events
 * it cares about. Being abstract, it leaves any interface method not defined here to the subclass.
 */
package com.briretec.scan.template;

import com.alipay.mobile.bqcscanservice.BQCScanCallback;

public abstract class AhBQCScanCallback implements BQCScanCallback {
    @Override
    public void onCameraManualFocusResult(boolean b) {

    }

    @Override
    public void onCameraAutoFocus(boolean b) {

    }

    @Override
    public void onFirstFrameRecognized() {

    }

    @Override
    public void onCameraFrameRecognized(boolean b, long l) {

    }

    @Override
    public void onCameraParametersSetFailed() {

    }

    @Override
    public void onEngineLoadSuccess() {

    }

    @Override
    public void onCameraOpened() {

    }

    @Override
    public void onCameraReady() {

    }

    @Override
    public void onStartingPreview() {

    }

    /**
     * Camera errors, like parameter failures above, are dropped here; a subclass that must react
     * to them has to override these methods.
     */
    @Override
    public void onCameraErrorResult(int i) {

    }

    @Override
    public void onCameraClose() {

    }

    @Override
    public void onOuterEnvDetected(boolean b) {

    }

    @Override
    public void onSurfaceUpdated() {

    }

    @Override
    public void onPreOpenCamera() {

    }

    @Override
    public void onSetEnable() {

    }
}
