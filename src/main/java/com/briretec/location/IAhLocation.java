package com.briretec.location;

import com.amap.api.location.AMapLocation;

/**
 * 定位的接口定义
 */
interface IAhLocation<T> {

    /**
     * 使用当前的定位参数发起定位
     *
     * @param permissionNone 为 true 时先申请定位权限，否则直接定位
     * @param ahLocationCallback     callback
     */
    void startLocation(boolean permissionNone, AhLocationCallback<T> ahLocationCallback);

    /**
     * 使用指定的定位参数发起定位
     *
     * @param permissionNone 为 true 时先申请定位权限，否则直接定位
     * @param option                 定位参数
     * @param ahLocationCallback     callback
     */
    void startLocation(boolean permissionNone, AhLocationParamConfig option, AhLocationCallback<T> ahLocationCallback);

    /**
     * 获取上一次的定位结果
     */
    AMapLocation getLastLocation();

    /**
     * 释放资源
     */
    void onDestroy();


}
