// Stand-in for the ByteDance ad-conversion SDK's start config (outside ad service).
package com.bytedance.ads.convert.config;

import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;
import com.bytedance.ads.convert.depend.CustomAndroidIDCallback;

public class BDConvertConfig {
    private CustomAndroidIDCallback customAndroidIDCallback;
    private BDConvertLifecycleCallback lifecycleCallback;

    public void setCustomAndroidIDCallback(CustomAndroidIDCallback callback) {
        this.customAndroidIDCallback = callback;
    }

    public CustomAndroidIDCallback getCustomAndroidIDCallback() {
        return customAndroidIDCallback;
    }

    public void setLifecycleCallback(BDConvertLifecycleCallback callback) {
        this.lifecycleCallback = callback;
    }

    public BDConvertLifecycleCallback getLifecycleCallback() {
        return lifecycleCallback;
    }
}
