// Stand-in for mPaaS scan's camera2 scan service (a device's camera, not rebuilt): the same as the camera1 one.
package com.alipay.camera2;

import com.alipay.camera2.util.Camera2CharacteristicsCache;
import com.alipay.mobile.bqcscanservice.impl.MPaasScanServiceImpl;

public class Camera2MPaasScanServiceImpl extends MPaasScanServiceImpl {
    public Camera2MPaasScanServiceImpl(Camera2CharacteristicsCache cache) {
    }
}
