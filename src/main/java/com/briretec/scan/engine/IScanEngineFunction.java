package com.briretec.scan.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.alipay.mobile.mascanengine.MultiMaScanResult;

/**
 * 扫码引擎的动作与方法
 */
public interface IScanEngineFunction {
    /**
     * 设置显示类型
     */
    void setScanType();

    /**
     * 扫描图片中的码
     *
     * @param srcBitmap  图片对象
     * @param iScanRes 扫描结果返回的对象
     */
    void scanPic(final Bitmap srcBitmap, @Nullable final IScanEngineFunction.IScanPicResultBack iScanRes);

    /**
     * 扫描图片中的码
     *
     * @param context    当前页面的上下文
     * @param uri        照片的地址
     * @param iScanRes 扫描结果返回的对象
     */
    void scanPic(Context context, final Uri uri, @Nullable final IScanEngineFunction.IScanPicResultBack iScanRes);

    /**
     * 注册扫描引擎的监听器
     *
     * @param engineCallback 扫码引擎回调
     */
    void regScanEngine(BQCScanEngine.EngineCallback engineCallback);

    /**
     * 设置是否在扫码成功后，自动关闭扫码识别
     *
     * @param ifScanSuccessAutoCloseEngine 是否自动关闭扫码（true需要自动关闭，连接摄像头不会关闭）
     */
    void setIfScanSuccessAutoCloseEngine(boolean ifScanSuccessAutoCloseEngine);

    /**
     * 通过surface是否已经绑定到扫码引擎上
     *
     * @return true-已经设置过，false-可能surface已经销毁了
     */
    boolean getEngineIfHadSetDisplay();

    /**
     * 设置扫码引擎surface的显示
     *
     * @param surface sv的holder or glSurfaceView的holder
     */
    void setDisplay(Object surface);

    /**
     * 开启或关闭扫描
     *
     * @param isEnable true-开启扫描，反之则关闭（手机摄像头仍为连接关闭动作）
     */
    void setScanEnable(boolean isEnable);

    /**
     * 获取相机处理类
     *
     * @return CameraHandler
     */
    CameraHandler getCameraHandler();

    /**
     * 释放相关资源
     */
    void onDestroy();

    /**
     * 扫描引擎对象
     *
     * @return MPaasScanService bqc提供的摄像头动作、扫码引擎动作
     */
    MPaasScanService getScanEngine();

    /**
     * 扫描图片的结果回调
     */
    interface IScanPicResultBack {
        /**
         * 扫描结果的返回结果
         */
        void onResult(@Nullable MultiMaScanResult result);
    }
}
