/*
 * Wraps one AMapLocationClient: it applies an AhLocationParamConfig to the client's option object,
 * starts and stops requests, and receives every result itself as the client's listener. Each
 * result is reported to LocationAHMonitor. A result with error code 0 is also kept as the last
 * known location. Every result is then forwarded unchanged to the single listener set through
 * setLocationListener. With a null context no client is created, and every public method except
 * getLocationClient, setLocationListener and onLocationChanged returns early with null, false or
 * nothing; in debuggable builds the constructor throws instead.
 */
package com.briretec.location.impl;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.Nullable;

import com.briretec.location.AhLocation;
import com.briretec.location.AhLocationParamConfig;
import com.briretec.location.log.LocationAHMonitor;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationFunctionImpl implements AMapLocationListener {

    /**
     * Null only when the context was null; the other methods guard on mContext rather than on this
     * field.
     */
    private AMapLocationClient mLocationClient = null;

    /**
     * Created on the first applied config and then reused, so each later config overwrites its
     * fields.
     */
    private AMapLocationClientOption mLocationOption;

    /**
     * Single downstream receiver; setting a new one replaces the old.
     */
    private AMapLocationListener mListener;

    //当前生效的定位参数配置
    private AhLocationParamConfig mLocationParamConfigBuilder;

    /**
     * Latest result with error code 0; failed or null results never replace it.
     */
    private AMapLocation mLastMapLocation;

    private final Context mContext;


    public LocationFunctionImpl(Context context) {
        mContext = context;
        if (mContext != null) {

            LocationAHMonitor.info("LocationFunctionImpl constructor");
            mLocationClient = new AMapLocationClient(context);
            //初始化定位参数
            AhLocationParamConfig defConfig = AhLocationParamConfig.getDefConfig();
            // mLocationParamConfigBuilder is still null here, so the default config never equals
            // it and is always applied to the new client.
            setLocationOption(defConfig);
            //设置定位回调监听
            mLocationClient.setLocationListener(this);
            //获取最近一次的定位结果
            mLastMapLocation = getLastKnownLocation();
        } else {
            if (AhLocation.debuggable()) {
                // Outside debuggable builds a null context is tolerated and the instance stays
                // inert.
                throw new NullPointerException("LocationFunctionImpl context is null");
            }
        }
    }

    /**
     * 设置后台定位
     *
     * @param disable 是否禁用后台定位
     */
    private void disableBackgroundLocation(boolean disable) {
        if (mContext == null) {
            return;
        }
        LocationAHMonitor.info("LocationFunctionImpl disableBackgroundLocation " + disable);
        mLocationClient.disableBackgroundLocation(disable);
    }

    /**
     * 开启后台定位
     *
     * @param notificationId 通知栏的显示id
     * @param notification   通知栏样式
     */
    private void enableBackgroundLocation(int notificationId, Notification notification) {
        if (mContext == null) {
            return;
        }
        LocationAHMonitor.info("LocationFunctionImpl enableBackgroundLocation");
        mLocationClient.enableBackgroundLocation(notificationId, notification);
    }

    /**
     * 获取最新的定位地址
     *
     * @return 最近一次成功的定位结果，没有时取定位客户端缓存的结果
     */
    public AMapLocation getLastKnownLocation() {
        if (mContext == null) {
            return null;
        }
        // Prefers the last successful callback result; the client's own cache is used only until
        // the first success arrives.
        AMapLocation lastMapLocation = mLastMapLocation;
        if (lastMapLocation != null) {
            return lastMapLocation;
        }
        return mLocationClient.getLastKnownLocation();
    }

    @Nullable
    public AMapLocationClient getLocationClient() {
        return mLocationClient;
    }


    /**
     * Returns the config last applied; after a null argument this is the default config.
     */
    public AhLocationParamConfig getLocationOption() {
        if (mContext == null) {
            return null;
        }
        return mLocationParamConfigBuilder;
    }

    public void onDestroy() {
        if (mContext == null) {
            return;
        }
        // Stops updates and detaches this instance as listener before turning off background mode
        // and destroying the client.
        mLocationClient.stopLocation();
        mLocationClient.unRegisterLocationListener(this);
        mLocationClient.disableBackgroundLocation(true);
        mLocationClient.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation mapLocation) {
        if (null != mapLocation) {
            LocationAHMonitor.info(new StringBuffer()
                    .append("LocationFunctionImpl onLocationChanged")
                    .append("-->")
                    .append("ret:")
                    .append(mapLocation.getErrorCode())
                    .append(",")
                    .append("long:")
                    .append(mapLocation.getLongitude())
                    .append(",")
                    .append("lat:")
                    .append(mapLocation.getLatitude())
                    .append(",")
                    .append("addr:")
                    .append(mapLocation.getAddress())
                    .append(",")
                    .append("adCode:")
                    .append(mapLocation.getAdCode())
                    .toString());

            // Error code 0 counts as success; any other code is reported with the code as text and
            // the client's error info.
            if (mapLocation.getErrorCode() == 0) {
                LocationAHMonitor.commitSuccess("location");
            } else {
                LocationAHMonitor.commitFail("location", "" + mapLocation.getErrorCode(), mapLocation.getErrorInfo());
            }

        } else {
            LocationAHMonitor.commitFail("location", "result_null", "null");
        }
        // Only successful results update the cache read by getLastKnownLocation.
        if (mapLocation != null && mapLocation.getErrorCode() == 0) {
            mLastMapLocation = mapLocation;
        }
        //回调给定位参数的发起方
        AMapLocationListener listener = mListener;
        // The field was read once into a local, so a concurrent setLocationListener(null) cannot
        // clear it between the check and the call; failed and null results are forwarded too.
        if (listener != null) {
            listener.onLocationChanged(mapLocation);
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.mListener = listener;
    }

    /**
     * 尽量一次配置好，后面不修改它
     *
     * @param config 定位配置参数
     * @return true 表示配置已更新
     */
    public boolean setLocationOption(AhLocationParamConfig config) {
        if (mContext == null) {
            return false;
        }
        if (config == null) {
            // setLocationOption(null) after a custom config therefore restores the defaults and
            // returns true.
            config = AhLocationParamConfig.getDefConfig();
        }
        // Relies on AhLocationParamConfig.equals; an equal config returns false and leaves the
        // client untouched.
        if (config.equals(mLocationParamConfigBuilder)) {
            return false;
        }
        mLocationParamConfigBuilder = config;
        LocationAHMonitor.monitorLog("LocationFunctionImpl configOption->" + config.toString());
        if (null == mLocationOption) {
            mLocationOption = new AMapLocationClientOption();
        }
        //定位模式
        mLocationOption.setLocationMode(config.getLocationMode());
        //gps优先
        mLocationOption.setGpsFirst(config.getGpsFirst());
        //超时请求
        mLocationOption.setHttpTimeOut(config.getHttpTimeOut());
        //轮询间隔
        mLocationOption.setInterval(config.getInterval());
        //获取地址
        mLocationOption.setNeedAddress(config.getNeedAddress());
        //单次定位
        mLocationOption.setOnceLocation(config.getOnceLocation());
        //单次定位时取最新结果
        mLocationOption.setOnceLocationLatest(config.getOnceLocationLatest());
        //方向传感器
        mLocationOption.setSensorEnable(config.getSensorEnable());
        //周边信息扫描设置
        mLocationOption.setWifiScan(config.getWifiScan());
        //设置是否开启缓存
        mLocationOption.setLocationCacheEnable(config.getLocationCacheEnable());
        //定位请求协议
        AMapLocationClientOption.setLocationProtocol(config.getMapLocationProtocol());
        // The protocol setter above is static on AMapLocationClientOption, so it is not limited to
        // this option object; the filled option is then pushed to the client.
        mLocationClient.setLocationOption(mLocationOption);
        return true;
    }

    public void startLocation() {
        if (mContext == null) {
            return;
        }
        // A running client is stopped first, so a start call always restarts the request with the
        // currently set option.
        if (mLocationClient.isStarted()) {
            mLocationClient.stopLocation();
        }
        mLocationClient.startLocation();
    }

    public void stopLocation() {
        if (mContext == null) {
            return;
        }
        mLocationClient.stopLocation();
    }
}
