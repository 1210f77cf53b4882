package com.briretec.location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;

/**
 * 定位后的结果回调定义.
 */
public abstract class AhLocationCallback<T> {

    /**
     * 空错误码
     */
    public static final int CONTENT_NULL_ERROR_CODE = Integer.MIN_VALUE;

    /**
     *
     * @param amapLocation          定位的结果，失败时带有错误码
     * @param lbsAddress            拦截器补充的地址结果，可能为 null
     */
    public abstract void onFinish(@NonNull AMapLocation amapLocation, @Nullable T lbsAddress);
}
