/*
 * Implements the Flutter bridge interface. It holds the providers and application handed in by the
 * host, delegates route lookups and preloading to FlutterRouteChecker, and opens pages through one
 * lazily created FlutterRouteProcessor. Each getter returns whatever was last set, or null before
 * the matching setter is called. openFlutterPage and getFlutterRouteProcessor share the same
 * processor instance, which is created on first use by either.
 */
package com.briretec.inspect.flutter.bridge;

import android.app.Application;
import android.content.Context;

import com.briretec.flutter.api.AppStateProvider;
import com.briretec.flutter.api.FlutterBridgeProvider;
import com.briretec.flutter.api.TrackProvider;
import com.briretec.inspect.flutter.FlutterInitTask;
import com.briretec.inspect.route.checker.FlutterRouteChecker;
import com.briretec.inspect.route.processor.FlutterRouteProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter 模块桥接实现
 */
public class FlutterBridgeImpl implements FlutterBridgeProvider {

    /**
     * App 状态提供者
     */
    private AppStateProvider mAppStateProvider;

    /**
     * 埋点提供者
     */
    private TrackProvider mTrackProvider;

    /**
     * 应用上下文
     */
    private Application mApplication;

    /**
     * Flutter 路由处理器
     */
    private FlutterRouteProcessor mRouteProcessor;

    @Override
    public void init(Application application) {
        // Only stores the application; no other setup happens here.
        mApplication = application;
    }

    @Override
    public void setAppStateProvider(AppStateProvider provider) {
        mAppStateProvider = provider;
    }

    @Override
    public AppStateProvider getAppStateProvider() {
        return mAppStateProvider;
    }

    @Override
    public void setTrackProvider(TrackProvider provider) {
        mTrackProvider = provider;
    }

    @Override
    public TrackProvider getTrackProvider() {
        return mTrackProvider;
    }

    @Override
    public boolean hasFlutterRoute(String route) {
        // Both route checks delegate to static FlutterRouteChecker methods, and this class adds no
        // caching of its own.
        return FlutterRouteChecker.hasRoute(route);
    }

    @Override
    public boolean hasFlutterRouteFast(String route) {
        return FlutterRouteChecker.hasRouteFast(route);
    }

    @Override
    public void preloadRoutes() {
        FlutterRouteChecker.preloadRoutes();
    }

    @Override
    public boolean openFlutterPage(Context context, String routeUrl, Map<String, Object> params) {
        // Created on first use and then kept, so later calls and getFlutterRouteProcessor reuse
        // the same processor.
        if (mRouteProcessor == null) {
            mRouteProcessor = new FlutterRouteProcessor();
        }
        
        // 将 Object 类型的 params 转为 String 类型
        Map<String, String> stringParams = new HashMap<>();
        // Null params give an empty map, and entries with null values are dropped. Other values
        // become strings, so {"id": 7, "x": null} becomes {"id": "7"}.
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    stringParams.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        
        // The fourth argument is passed as null, and only the success flag of the processor's
        // result is returned.
        return mRouteProcessor.process(context, routeUrl, stringParams, null).isSuccess();
    }

    @Override
    public Object getFlutterRouteProcessor() {
        if (mRouteProcessor == null) {
            mRouteProcessor = new FlutterRouteProcessor();
        }
        return mRouteProcessor;
    }

    @Override
    public Object createInitTask(int processType) {
        // Builds a new FlutterInitTask with the given process type on every call. The task is
        // returned as Object, so callers must cast it.
        return new FlutterInitTask(processType);
    }
}
