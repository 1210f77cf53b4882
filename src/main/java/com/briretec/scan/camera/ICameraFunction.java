package com.briretec.scan.camera;

import android.content.Context;

import com.alipay.mobile.bqcscanservice.BQCScanCallback;
import com.alipay.mobile.bqcscanservice.CameraHandler;

/**
 * 相机动作的函数
 */
public interface ICameraFunction {
    /**
     * 初始化并打开相机
     *
     * @param applicationContext 在哪个页面显示时,传入哪个页面的context
     * @return 是否已注册扫描回调
     */
    boolean openCamera(Context applicationContext);

    /**
     * 通知相机预览的surface已可用
     */
    void onSurfaceViewAvailable();

    /**
     * 获取相机句柄
     */
    CameraHandler getCameraHandler();

    /**
     * 关闭相机
     */
    void closeCamera();

    /**
     * 将回调函数的动态代理注入
     *
     * @param bqcScanCallback bqc扫描结果的回调
     */
    void registerBQCScanCallback(BQCScanCallback bqcScanCallback);
}
