/*
 * Default no-op handling for scan callbacks and decode-info callbacks combined, so a subclass
 * overrides only what it needs. Methods of either interface not defined here stay abstract.
 */
package com.briretec.scan.template;

import com.alipay.mobile.mascanengine.IOnMaSDKDecodeInfo;
import com.alipay.mobile.mascanengine.MaScanCallback;
import com.alipay.mobile.mascanengine.MultiMaScanResult;

import java.util.List;

public abstract class MaScanCallbackWithDecodeInfoSupport implements MaScanCallback, IOnMaSDKDecodeInfo {
    @Override
    public boolean onMaCodeInterceptor(List<String> list) {
        // Returns false for any list, including an empty one, unless overridden.
        return false;
    }

    @Override
    public void onScanResultType(int i, MultiMaScanResult multiMaScanResult) {

    }

    @Override
    public void onGetMaProportionAndSource(float v, int i) {

    }

    @Override
    public void onGetRecognizeStage(int i) {

    }

    @Override
    public void onGetMaProportion(float v) {

    }

    @Override
    public void onGetWhetherFrameBlur(float v, float v1, boolean b) {

    }

    @Override
    public void onGetWhetherFrameBlurSVM(boolean b, long l, long l1) {

    }
}
