/*
 * Runs AMap location requests for the whole app through one LocationFunctionImpl, joining requests
 * that overlap into a single fix. startLocation first lets the optional interceptor's
 * locationBefore consume the request, and may ask for permission first. realStartLocation then
 * queues the callback and starts the client only when no request is already running.
 * onLocationChanged stops the client and, on success, lets the interceptor's locationAfter supply
 * an LbsAddress. notifyFinish then hands the result to every queued callback and clears isRunning.
 * init must come first, because the constructor and the permission checks read the static
 * mContext.
 */
package com.briretec.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.briretec.ahpermission.AhPermissionUtil;
import com.briretec.location.chain.AhLocationInterceptor;
import com.briretec.location.impl.LocationFunctionImpl;
import com.briretec.location.log.LocationAHMonitor;
import com.briretec.location.observer.LocationObservable;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基于高德定位的实现
 */
public class _GdLocation implements IAhLocation<LbsAddress> , AMapLocationListener {


    /**
     * 单例的定义
     */
    private static volatile _GdLocation instance;

    /**
     * Set by init to the Application; the constructor, the permission checks and the permission
     * task all use it.
     */
    public static Context mContext;

    /**
     * Static and replaced by each insertInterceptor call, so one interceptor serves every instance
     * and stays in place after onDestroy.
     */
    private static volatile AhLocationInterceptor<LbsAddress> mInterceptor;

    private static volatile boolean hasInit;

    /**
     * Before init, this returns the shared _DefEmptyGdLocation (or throws when debugging), so
     * requests end at once with an error result.
     */
    public static  _GdLocation getInstance() {
        if (!hasInit) {
            if (AhLocation.debuggable()) {
                throw new RuntimeException("_GdLocation::Init::Invoke init(context) first!");
            } else {
                LocationAHMonitor.monitorLog("_GdLocation::Init::Invoke init(context) first!");
            }
            return _DefEmptyGdLocation.getInstance();
        }
        if (instance == null) {
            synchronized (_GdLocation.class) {
                if (instance == null) {
                    instance = new _GdLocation();
                }
            }
        }
        return instance;
    }

    /**
     * Always returns true, so AhLocation marks itself initialized on its first init call.
     */
    public static synchronized boolean init(Application application) {
        LocationAHMonitor.info("_GdLocation init");
        mContext = application;
        hasInit = true;
        return true;
    }

    /**
     * 外部宿主设置定位拦截器
     *
     * @param interceptor AhLocationInterceptor
     */
    public static synchronized void insertInterceptor(AhLocationInterceptor<LbsAddress> interceptor) {
        LocationAHMonitor.monitorLog("_GdLocation insertInterceptor");
        mInterceptor = interceptor;
    }


    /**
     * Created in the constructor, so the new object built after onDestroy gets its own
     * implementation with this object as listener.
     */
    private final LocationFunctionImpl mLocationImpl;
    /**
     * 等待定位结果的回调，结果返回后逐个回调并移除
     */
    private final List<AhLocationCallback<LbsAddress>> mOnceCallbackList = new ArrayList<>();

    /**
     * 一旦正在定位过程中，防止二次定位
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(false);


    /**
     * Written only in the interceptor's proceed, holding the address from the latest successful
     * fix.
     */
    private LbsAddress mLastLbsAddress;

    @Override
    public void onDestroy() {
        LocationAHMonitor.info("_GdLocation onDestroy");
        if (mLocationImpl != null) {
            mLocationImpl.onDestroy();
        }
        // Clearing the singleton makes the next getInstance build a new object. Callbacks still
        // queued in this object's list are not called.
        instance = null;
    }

    /**
     * 回调 finish
     * @param aMapLocation 实际位置
     * @param lbsAddress 详细的location result
     */
    private void notifyFinish(AMapLocation aMapLocation, LbsAddress lbsAddress) {
        // Observers are told first, with the raw location even when it is null, before any queued
        // callback runs.
        LocationObservable.getInstance().notify(aMapLocation, lbsAddress);
        // A null location becomes a new AMapLocation with error code 8, so callbacks never receive
        // null even though observers may.
        AMapLocation subAMapLocation = aMapLocation == null ? getDefAMapLocation(8) : aMapLocation;
        LocationAHMonitor.info("_GdLocation notifyFinish，mOnceCallbackList.size()->" + mOnceCallbackList.size());
        // Cleared before the callbacks run, so a callback that calls startLocation again starts a
        // new fix instead of joining the finished one.
        isRunning.compareAndSet(true, false);
        synchronized (mOnceCallbackList) {
            // The list is copied and cleared under the lock, and the callbacks run while it is
            // held. A callback queued by another thread meanwhile waits for the lock and lands in
            // the emptied list for the next fix.
            List<AhLocationCallback<LbsAddress>> pendingCallbacks = new ArrayList<>(mOnceCallbackList);
            mOnceCallbackList.clear();
            Iterator<AhLocationCallback<LbsAddress>> iterator = pendingCallbacks.iterator();
            while (iterator.hasNext()) {
                AhLocationCallback<LbsAddress> nextCallback = iterator.next();
                if (nextCallback != null) {
                    nextCallback.onFinish(subAMapLocation, lbsAddress);
                }
                iterator.remove();
            }
        }
    }

    /**
     * 检查权限后应用定位参数并开始定位
     *
     * @param mLocationOption locationOption
     * @param ahLocationCallback     callback
     */
    private void realStartLocation(AhLocationParamConfig mLocationOption, final AhLocationCallback<LbsAddress> ahLocationCallback) {
        final int coarseLocation = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        final int fineLocation = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        // Both coarse and fine permission must be granted; if either is missing, the request fails
        // without being queued or changing isRunning.
        if (coarseLocation != PackageManager.PERMISSION_GRANTED || fineLocation != PackageManager.PERMISSION_GRANTED) {
            LocationAHMonitor.info("_GdLocation not Permission " + coarseLocation + "  " + fineLocation);
            LocationAHMonitor.commitFail("locationPermissionGranted");
            if (ahLocationCallback != null) {
                // Uses the same error code 12 as the denied branch of the permission task.
                ahLocationCallback.onFinish(getDefAMapLocation(12), null);
            }
        } else {
            // startLocation without a config passes mLocationImpl.getLocationOption(), which may
            // be null; null falls back to a new default config.
            AhLocationParamConfig mConfigOption = mLocationOption == null ? AhLocationParamConfig.getDefConfig() : mLocationOption;
            if (mConfigOption.getOnceLocation()) {
                mConfigOption.setOnceLocation(true);
                mConfigOption.setOnceLocationLatest(true);
            }

            // The callback is queued before the running check, so a request that arrives mid-fix
            // simply waits for that fix. For example, A starts with config X, then B arrives with
            // config Y while X is running: B is queued, gets X's result, and Y is never applied.
            synchronized (mOnceCallbackList) {
                if (ahLocationCallback != null) {
                    mOnceCallbackList.add(ahLocationCallback);
                }
            }

            if (isRunning.get()) {
                LocationAHMonitor.monitorLog("_GdLocation startLocationNoPermission->isRunning:true,callback:" + (ahLocationCallback == null ? "null" : ahLocationCallback.toString()));
            }
            // 当前需要限制重复的二次的定位
            if (isRunning.compareAndSet(false, true)) {
                // When setLocationOption returns true, the client is stopped before being started
                // again.
                if (mLocationImpl.setLocationOption(mConfigOption)) {
                    mLocationImpl.stopLocation();
                }
                LocationAHMonitor.info("_GdLocation startLocation");
                mLocationImpl.startLocation();
            }
        }
    }

    /**
     * 定位失败时默认返回的结果
     * @param errorCode 错误码
     * @return 返回默认位置
     */
    public final AMapLocation getDefAMapLocation(int errorCode) {
        // A new object on each call; only the error code is set, so its coordinates and other
        // fields keep AMapLocation's defaults.
        AMapLocation defLocation = new AMapLocation("AhHealthAPPLocal");
        defLocation.setErrorCode(errorCode);
        return defLocation;
    }

    /**
     * Reads the static mContext, so building this before init passes whatever mContext holds at
     * that moment.
     */
    public _GdLocation() {
        LocationAHMonitor.info("_GdLocation constructor");
        mLocationImpl = new LocationFunctionImpl(mContext);
        // Registers this object so that every result from the implementation arrives in
        // onLocationChanged.
        mLocationImpl.setLocationListener(this);
    }

    /**
     * 收到定位结果后停止定位，经拦截器补充地址后回调
     */
    @Override
    public void onLocationChanged(final AMapLocation aMapLocation) {
        LocationAHMonitor.info("_GdLocation stopLocation");
        // The client is stopped on each result, so even a config with onceLocation false gives one
        // result per started request here.
        mLocationImpl.stopLocation();
        LocationObservable.getInstance().notify2(aMapLocation);
        // Only a non-null location with error code 0 goes to the interceptor; a null or failed one
        // goes straight to notifyFinish without an address.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0 ) {
            if (mInterceptor != null) {
                LocationAHMonitor.info("_GdLocation locationAfter");
                try {
                    // The request completes only when the interceptor calls proceed. Until then
                    // isRunning stays true, queued callbacks wait, and new requests are only
                    // queued.
                    mInterceptor.locationAfter(aMapLocation, new AhLocationInterceptor.Chain<LbsAddress> (){

                        @Override
                        public void proceed(LbsAddress lbsAddress) {
                            if (lbsAddress == null) {
                                LocationAHMonitor.monitorLog("_GdLocation AhLocationInterceptor.Chain.proceed-->lbsAddress:null");
                            }
                            LocationAHMonitor.info("_GdLocation AhLocationInterceptor.Chain.proceed-->lbsAddress:" + JSON.toJSONString(lbsAddress));
                            mLastLbsAddress = lbsAddress;
                            notifyFinish(aMapLocation, lbsAddress);
                        }
                    });
                } catch (Exception e){
                    // An exception thrown directly out of locationAfter still finishes the
                    // request, with a null address, so the queue is not left waiting.
                    LocationAHMonitor.monitorLog("_GdLocation locationAfter exception " + e.getMessage());
                    notifyFinish(aMapLocation, null);
                }
            } else {
                notifyFinish(aMapLocation, null);
            }
        } else {
            notifyFinish(aMapLocation, null);
        }
    }

    /**
     * 使用当前的定位参数发起定位
     *
     * @param permissionNone     为 true 时先申请定位权限
     * @param ahLocationCallback callback
     */
    @Override
    public void startLocation(boolean permissionNone, AhLocationCallback<LbsAddress> ahLocationCallback) {
        LocationAHMonitor.info("_GdLocation startLocation-01");
        // Reuses the implementation's current option; a null option becomes the defaults in
        // realStartLocation.
        startLocation(permissionNone, mLocationImpl.getLocationOption(), ahLocationCallback);
    }

    /**
     * 使用指定的定位参数发起定位
     * {@link AhLocationParamConfig }
     *
     * @param permissionNone     为 true 时先申请定位权限
     * @param locationParamConfig   locationOption
     * @param ahLocationCallback     callback
     */
    @Override
    public void startLocation(boolean permissionNone, final AhLocationParamConfig locationParamConfig, final AhLocationCallback<LbsAddress> ahLocationCallback) {
        LocationAHMonitor.info("_GdLocation startLocation-02 autoApplyPermission:" + permissionNone);
        if (mInterceptor != null) {
            // locationBefore gets the caller's callback; when it returns true, nothing is queued
            // or started, so any answer to that callback must come from the interceptor.
            boolean intercept = mInterceptor.locationBefore(ahLocationCallback);
            LocationAHMonitor.info("_GdLocation locationBefore " + intercept);
            // 如果 locationBefore 返回 true，拦截就不往后走了
            if (intercept) {
                return;
            }
        }
        if (permissionNone) {
            // Grant leads to realStartLocation, which checks both permissions again; denial
            // reports error code 12 without queueing the callback.
            AhPermissionUtil.buildPermissionTask(mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
                    .setTaskOnPermissionGranted(new Runnable() {
                        @Override
                        public void run() {
                            LocationAHMonitor.commitSuccess("locationPermissionGranted");
                            realStartLocation(locationParamConfig, ahLocationCallback);
                        }
                    }).setTaskOnPermissionDenied(new Runnable() {
                @Override
                public void run() {
                    LocationAHMonitor.commitFail("locationPermissionGranted");
                    if (ahLocationCallback != null) {
                        ahLocationCallback.onFinish(getDefAMapLocation(12), null);
                    }
                }
            }).execute();
        } else {
            realStartLocation(locationParamConfig, ahLocationCallback);
        }
    }

    @Override
    public AMapLocation getLastLocation() {
        LocationAHMonitor.info("_GdLocation getLastLocation");
        // Asks the implementation for its last known location; mLastLbsAddress plays no part in
        // it.
        return mLocationImpl.getLastKnownLocation();
    }
}
