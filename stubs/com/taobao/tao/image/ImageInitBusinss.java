// Stand-in for the image strategy set-up (outside SDK): keeps the host hooks; a config change is counted.
package com.taobao.tao.image;

import android.app.Application;

public class ImageInitBusinss {
    private static ImageInitBusinss sInstance;
    private final IImageStrategySupport support;
    private int configChanges;

    private ImageInitBusinss(IImageStrategySupport support) {
        this.support = support;
    }

    public static synchronized ImageInitBusinss newInstance(Application application, IImageStrategySupport support) {
        sInstance = new ImageInitBusinss(support);
        return sInstance;
    }

    public static ImageInitBusinss getInstance() {
        return sInstance;
    }

    public IImageStrategySupport getSupport() {
        return support;
    }

    public void notifyConfigsChange() {
        configChanges++;
    }
}
