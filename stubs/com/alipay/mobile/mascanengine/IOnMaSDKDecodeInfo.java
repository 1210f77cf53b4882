// Stand-in for mPaaS scan's decode-info callback (outside scan SDK).
package com.alipay.mobile.mascanengine;

public interface IOnMaSDKDecodeInfo {
    void onGetAvgGray(int avgGray);

    void onGetMaProportion(float proportion);

    void onGetMaProportionAndSource(float proportion, int source);

    void onGetRecognizeStage(int stage);

    void onGetWhetherFrameBlur(float a, float b, boolean blur);

    void onGetWhetherFrameBlurSVM(boolean blur, long a, long b);
}
