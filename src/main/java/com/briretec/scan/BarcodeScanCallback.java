package com.briretec.scan;

import com.alipay.mobile.mascanengine.MaScanResult;

public interface BarcodeScanCallback {

    /**
     * Codes passed to fail(). BarcodeScanner also commits UNKNOWN and OPEN_CAMERA_FAIL to
     * monitoring as failures.
     */
    public static final int UNKNOWN = 0;
    public static final int CANCEL = -1;
    public static final int OPEN_CAMERA_FAIL = -2;
    public static final int CAMERA_PERMISSION_DENIED = -3;
    public static final int NO_CONTENT = -4;

    /**
     * 扫码成功回调
     * @param result {@link MaScanResult} 扫码结果对象
     */
    void    scanResult(MaScanResult result);
    /**
     * 扫码失败回调
     * @param code 错误码
     * @param message 错误描述
     */
    void    fail(int code, String message);
}
