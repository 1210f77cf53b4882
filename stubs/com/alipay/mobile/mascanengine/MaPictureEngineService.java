// Stand-in for mPaaS scan's picture decoder (outside scan SDK).
package com.alipay.mobile.mascanengine;

import android.graphics.Bitmap;

public interface MaPictureEngineService {
    MultiMaScanResult processMultiMa(Bitmap bitmap, int maxCodes, boolean fast);

    void destroy();
}
