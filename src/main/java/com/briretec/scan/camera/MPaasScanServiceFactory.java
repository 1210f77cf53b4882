/*
 * Chooses the mPaaS scan service. Below Android O it always uses the legacy MPaasScanServiceImpl.
 * On O and later it uses the Camera2 implementation when the characteristics cache reports Camera2
 * support, and falls back to the legacy one otherwise.
 */
package com.briretec.scan.camera;

import android.content.Context;
import android.os.Build;

import com.alipay.camera2.Camera2MPaasScanServiceImpl;
import com.alipay.camera2.util.Camera2CharacteristicsCache;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.alipay.mobile.bqcscanservice.impl.MPaasScanServiceImpl;

/**
 * MPaas提供的相机服务工厂
 */
public class MPaasScanServiceFactory {
    /**
     * 根据SDK加之camera2是否可用，而返回不同的相机服务对象
     *
     * @param context 应用程序context
     * @return 相机服务对象
     */
    public static MPaasScanService getMPaasScanService(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new MPaasScanServiceImpl();
        } else {
            // The same cache instance that answers the support check is handed to the Camera2
            // service.
            Camera2CharacteristicsCache camera2CharacteristicsCache = new Camera2CharacteristicsCache(context, true);
            if (camera2CharacteristicsCache.supportCamera2()) {
                return new Camera2MPaasScanServiceImpl(camera2CharacteristicsCache);
            } else {
                return new MPaasScanServiceImpl();
            }
        }
    }
}
