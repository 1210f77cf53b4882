// Stand-in for the ByteDance ad-conversion SDK (outside ad service): no attribution server here; it keeps its config and reports each event as not sent.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ads.convert.config.BDConvertConfig;

public final class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();
    private volatile BDConvertConfig config;

    private BDConvert() {
    }

    public void init(Context context, BDConvertConfig config, Activity activity) {
        this.config = config;
        if (config.getLifecycleCallback() != null) {
            config.getLifecycleCallback().onInitSuccess();
        }
    }

    /** The config the SDK was started with, or null before init. */
    public BDConvertConfig getConfig() {
        return config;
    }
}
