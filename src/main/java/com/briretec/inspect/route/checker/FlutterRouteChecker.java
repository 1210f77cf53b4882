/*
 * Answers whether a Flutter route exists by checking, in order, the static manifest, the plugin's
 * cached route list, and a live plugin query. The live query blocks for at most one second. init
 * loads the static manifest, and preloadRoutes asks the plugin for all routes so that its cache
 * can answer later lookups. hasRouteFast reads only the plugin's cache and never blocks.
 */
package com.briretec.inspect.route.checker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.flutter.api.route.StaticFlutterRouteChecker;
import com.briretec.inspect.flutter.PluginManager;
import com.briretec.inspect.flutter.RouteCheckerPlugin;
import com.taobao.diandian.util.AHLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Flutter 页面路由校验入口
 * 
 * 使用方式：
 * boolean isValid = FlutterRouteChecker.hasRoute("/patient/detail");
 * 
 * 注意：
 * - 先查 StaticFlutterRouteChecker 中的静态清单
 * - 再通过 PluginManager 获取的 RouteCheckerPlugin 查询动态路由（缓存或实时查询）
 */
public class FlutterRouteChecker {
    
    private static final String TAG = "FlutterRouteChecker";
    
    /**
     * 超时时间（毫秒）
     */
    private static final long TIMEOUT_MS = 1000;
    
    @Nullable
    private static Context appContext;
    
    /**
     * 校验路由是否存在
     * 
     * @param route 路由路径，例如 "/patient/detail"
     * @return true 表示路由存在，false 表示不存在或校验失败
     */
    public static boolean hasRoute(@NonNull String route) {
        // A static hit returns true without consulting the plugin, so the dynamic data cannot
        // override a static entry.
        if (StaticFlutterRouteChecker.hasRoute(route)) {
            AHLog.Logd(TAG, "静态清单命中: " + route);
            return true;
        }

        // 通过 PluginManager 获取 RouteCheckerPlugin，用于动态路由校验
        RouteCheckerPlugin plugin = PluginManager.getRouteCheckerPlugin();
        if (plugin == null) {
            AHLog.Logd(TAG, "RouteCheckerPlugin 未初始化，静态清单未命中: " + route);
            return false;
        }

        // 优先使用 RouteCheckerPlugin 内部的缓存结果进行快速判断
        List<String> cachedRoutes = plugin.getCachedRoutes();
        // A non-null cached list is final: a route missing from it returns false without a live
        // query, and an empty list answers false for every route.
        if (cachedRoutes != null) {
            boolean exists = cachedRoutes.contains(route);
            AHLog.Logd(TAG, "动态缓存检查路由: " + route + " = " + exists);
            return exists;
        }

        // 缓存未就绪时，阻塞等待插件的实时查询结果
        final AtomicBoolean result = new AtomicBoolean(false);
        final CountDownLatch latch = new CountDownLatch(1);
        
        // The callback may run on another thread; the AtomicBoolean and the latch make its result
        // visible to the waiting thread.
        plugin.hasRoute(route, exists -> {
            result.set(exists);
            latch.countDown();
        });
        
        try {
            // The caller blocks for up to 1000 ms; a reply that arrives after the timeout still
            // sets the local result, but nothing reads it.
            boolean completed = latch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (!completed) {
                AHLog.Logw(TAG, "查询路由超时: " + route);
                return false;
            }
            AHLog.Logd(TAG, "实时查询路由: " + route + " = " + result.get());
            return result.get();
        } catch (InterruptedException e) {
            AHLog.Loge(TAG, "查询路由被中断: " + route, e);
            // The interrupt status is restored, so code further up the call stack can still see
            // that the thread was interrupted.
            Thread.currentThread().interrupt();
            return false;
        }
    }
    
    /**
     * 快速检查路由缓存
     * 
     * 与 {@link #hasRoute(String)} 的区别：
     * - 该方法只返回插件维护的缓存结果，不做阻塞式同步调用
     *
     * @param route 路由路径
     * @return true 表示路由在缓存中
     */
    public static boolean hasRouteFast(@NonNull String route) {
        RouteCheckerPlugin plugin = PluginManager.getRouteCheckerPlugin();
        if (plugin == null) {
            AHLog.Logw(TAG, "RouteCheckerPlugin 未初始化");
            return false;
        }

        return plugin.hasRouteCached(route);
    }
    
    /**
     * 初始化静态路由清单
     *
     * @param context 上下文
     */
    public static void init(@NonNull Context context) {
        // Keeping the application context rather than the given one avoids holding a reference to
        // a short-lived context such as an activity.
        appContext = context.getApplicationContext();
        StaticFlutterRouteChecker.init(context);
    }
    
    /**
     * 预加载路由列表
     * 
     * 该方法通过 RouteCheckerPlugin 调用 getAllRoutes，
     * 并由插件内部维护动态路由缓存，后续的 hasRoute 调用在缓存命中时可以快速返回结果。
     */
    public static void preloadRoutes() {
        RouteCheckerPlugin plugin = PluginManager.getRouteCheckerPlugin();
        if (plugin == null) {
            AHLog.Logw(TAG, "RouteCheckerPlugin 未初始化");
            return;
        }
        
        // The callback only logs the outcome; the plugin itself is what keeps the route list.
        plugin.getAllRoutes(routes -> {
            if (routes != null) {
                AHLog.Logd(TAG, "预加载路由列表成功，共 " + routes.size() + " 条");
            } else {
                AHLog.Logw(TAG, "预加载路由列表失败");
            }
        });
    }

}
