package com.briretec.flutter.api;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Flutter Bridge SPI 接口。
 * 实现通过 ServiceLoader 发现。
 */
public interface FlutterBridgeProvider {
    /**
     * FlutterBridgeLoader uses only the first implementation that ServiceLoader finds.
     */
    void init(Application application);
    boolean openFlutterPage(Context context, String initialRoute, Map<String, Object> arguments);
    Object createInitTask(int sdkVendor);
    void setTrackProvider(TrackProvider provider);
    void setAppStateProvider(AppStateProvider provider);
    /**
     * Either getter may return null, so callers must check before use.
     */
    @Nullable TrackProvider getTrackProvider();
    @Nullable AppStateProvider getAppStateProvider();
    /**
     * 检查指定路由是否已注册。
     *
     * @param route 路由路径
     * @return true 表示已注册
     */
    boolean hasFlutterRoute(String route);

    /**
     * 快速检查路由是否已注册。
     *
     * @param route 路由路径
     * @return true 表示已注册
     */
    boolean hasFlutterRouteFast(String route);

    Object getFlutterRouteProcessor();
    void preloadRoutes();
}
