/*
 * Public entry point that forwards each location call to the _GdLocation singleton. init must run
 * before getInstance. It stores the result of _GdLocation.init in hasInit. openDebug makes a call
 * that skips init throw instead of only logging. The interceptor given to insertInterceptor is
 * kept statically by _GdLocation, so it applies to every later request, whichever AhLocation
 * object makes it.
 */
package com.briretec.location;

import android.app.Application;
import android.content.Context;

import com.briretec.location.chain.AhLocationInterceptor;
import com.briretec.location.impl.LocationFunctionImpl;
import com.briretec.location.log.LocationAHMonitor;
import com.amap.api.location.AMapLocation;

/**
 * 新 api 的 facade
 *
 */
public class AhLocation implements IAhLocation<LbsAddress> {

    /**
     * 单例的定义
     */
    private static volatile AhLocation instance;

    /**
     * Set only by init, from the value _GdLocation.init returns; once it is true, later init calls
     * do nothing, so a second Application passed in is ignored.
     */
    private static volatile boolean hasInit;

    /**
     * _GdLocation.getInstance reads this through debuggable(), so turning it on makes both
     * getInstance methods throw when init was skipped.
     */
    private static volatile boolean debuggable;

    public static boolean debuggable() {
        return debuggable;
    }

    public static  AhLocation getInstance() {
        if (!hasInit) {
            if (debuggable) {
                throw new RuntimeException("AhLocation::Init::Invoke init(context) first!");
            } else {
                LocationAHMonitor.monitorLog("AhLocation::Init::Invoke init(context) first!");
            }
            // Before init, each call returns a new, unshared object rather than the singleton; its
            // calls still go through _GdLocation.getInstance, which then answers with
            // _DefEmptyGdLocation.
            return new AhLocation();
        }

        // Double-checked locking; the volatile field keeps another thread from seeing a half-built
        // instance.
        if (instance == null) {
            synchronized (AhLocation.class) {
                if (instance == null) {
                    instance = new AhLocation();
                }
            }
        }
        return instance;
    }

    /**
     * 外部宿主设置定位拦截器
     *
     * @param interceptor AhLocationInterceptor
     */
    public static synchronized void  insertInterceptor(AhLocationInterceptor<LbsAddress> interceptor) {
        _GdLocation.insertInterceptor(interceptor);
    }

    public static void init(Application application) {
        if (!hasInit) {
            LocationAHMonitor.info("AhLocation init start.");
            hasInit = _GdLocation.init(application);
            LocationAHMonitor.info("AhLocation init over.");
        }
    }

    /**
     * Must be called before the first getInstance to make a missing init throw; afterwards it only
     * changes later checks.
     */
    public static synchronized void openDebug() {
        debuggable = true;
        LocationAHMonitor.info("AhLocation openDebug.");
    }

    /**
     * 创建一个新的定位功能实现
     * @param context Context
     */
    public LocationFunctionImpl createLocationFunctionImpl(Context context) {
        // Builds a separate LocationFunctionImpl each call, not the one _GdLocation owns, so its
        // listener and options are independent of startLocation here.
        return new LocationFunctionImpl(context);
    }

    /**
     * 使用当前的定位参数发起定位
     * @param permissionNone 为 true 时先申请定位权限，否则直接定位，没有权限则返回权限错误的结果
     * @param ahLocationCallback 定位结果回调
     */
    @Override
    public void startLocation(boolean permissionNone, AhLocationCallback<LbsAddress> ahLocationCallback) {
        _GdLocation.getInstance().startLocation(permissionNone, ahLocationCallback);
    }

    /**
     * 使用指定的定位参数发起定位
     * @param permissionNone 为 true 时先申请定位权限，否则直接定位，没有权限则返回权限错误的结果
     * @param ahLocationParamConfig 定位参数配置项.
     * @param ahLocationCallback 定位结果回调
     */
    @Override
    public void startLocation(boolean permissionNone, AhLocationParamConfig ahLocationParamConfig, AhLocationCallback<LbsAddress> ahLocationCallback) {
        _GdLocation.getInstance().startLocation(permissionNone, ahLocationParamConfig, ahLocationCallback);
    }

    /**
     * 获取上一次的定位结果
     */
    @Override
    public AMapLocation getLastLocation() {
        return _GdLocation.getInstance().getLastLocation();
    }

    /**
     * 释放资源，内部会把单例销毁，下一次调用会重新创建
     */
    @Override
    public void onDestroy() {
        // After _GdLocation clears its singleton, the next call here builds a new one with a fresh
        // LocationFunctionImpl.
        _GdLocation.getInstance().onDestroy();
    }


}
