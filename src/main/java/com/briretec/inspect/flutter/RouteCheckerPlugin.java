/*
 * Asks Flutter over a MethodChannel which routes the Dart side knows. registerWith must run first;
 * before it and after dispose, getAllRoutes and hasRoute answer null or false without calling
 * Flutter. getAllRoutes pulls the full list into cachedRoutes, and Flutter can also push a new
 * list through onRoutesChanged. hasRouteCached reads only that cache, while hasRoute asks Flutter
 * for each path. Asynchronous answers come back only through the two callback interfaces.
 */
package com.briretec.inspect.flutter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taobao.diandian.util.AHLog;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flutter 路由检查器插件
 * 
 * 负责从 Flutter 层获取路由列表，并进行路由检查。
 * 
 * 使用方式：
 * 1. 调用 registerWith(flutterEngine) 注册
 * 2. 调用 getAllRoutes() 获取路由列表并缓存
 * 3. 使用 hasRoute() 异步检查路由是否存在
 * 4. 使用 hasRouteCached() 同步检查路由（基于缓存）
 */
public class RouteCheckerPlugin implements MethodChannel.MethodCallHandler {

    private static final String TAG = "RouteCheckerPlugin";
    
    // Channel 名称
    private static final String CHANNEL_NAME = "com.briretec.llm.assistant/route_checker";
    
    @NonNull
    private final Context context;

    @Nullable
    private MethodChannel channel;

    /**
     * Stays null until a list arrives. A non-List reply to getAllRoutes leaves it unchanged, while
     * onRoutesChanged or dispose can set it back to null.
     */
    @Nullable
    private List<String> cachedRoutes = null;

    public RouteCheckerPlugin(@NonNull Context context) {
        this.context = context;
    }

    /**
     * 注册到 Flutter 引擎
     */
    public void registerWith(@NonNull FlutterEngine flutterEngine) {
        channel = new MethodChannel(
            flutterEngine.getDartExecutor().getBinaryMessenger(),
            CHANNEL_NAME
        );
        // Calls that Flutter makes on this channel reach onMethodCall from here on.
        channel.setMethodCallHandler(this);
        AHLog.Logd(TAG, "RouteCheckerPlugin 已注册");
    }

    /**
     * 注销插件
     */
    public void dispose() {
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
        // Clearing the cache means hasRouteCached answers false until routes are fetched again.
        cachedRoutes = null;
        AHLog.Logd(TAG, "RouteCheckerPlugin 已释放");
    }

    // ==================== 公共 API ====================

    /**
     * 获取所有路由列表并缓存
     * 
     * @param callback 结果回调
     */
    public void getAllRoutes(@NonNull final RouteListCallback callback) {
        if (channel == null) {
            AHLog.Logw(TAG, "Channel 未初始化，无法获取路由列表");
            callback.onResult(null);
            return;
        }

        // No arguments are sent. The reply arrives later through this Result, and each of its
        // three branches calls callback exactly once.
        channel.invokeMethod("getAllRoutes", null, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                if (result instanceof List) {
                    // Elements are not checked to be Strings. The cache keeps the very list object
                    // Flutter's reply produced.
                    @SuppressWarnings("unchecked")
                    List<String> routes = (List<String>) result;
                    cachedRoutes = routes;
                    AHLog.Logd(TAG, "获取路由列表成功，共 " + routes.size() + " 条");
                    callback.onResult(routes);
                } else {
                    AHLog.Logw(TAG, "获取的路由列表格式错误");
                    callback.onResult(null);
                }
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                AHLog.Loge(TAG, "获取路由列表失败: " + errorMessage);
                callback.onResult(null);
            }

            @Override
            public void notImplemented() {
                AHLog.Logw(TAG, "Flutter 未实现该方法");
                callback.onResult(null);
            }
        });
    }

    /**
     * 获取缓存的路由列表
     * 
     * @return 路由列表，如果未缓存则返回 null
     */
    @Nullable
    public List<String> getCachedRoutes() {
        return cachedRoutes;
    }

    /**
     * 同步检查路由是否存在（基于缓存）
     * 如果缓存为空，返回 false
     * 
     * @param path 路由路径
     * @return 是否存在
     */
    public boolean hasRouteCached(@NonNull String path) {
        if (cachedRoutes == null) {
            AHLog.Logw(TAG, "路由列表缓存为空，请先调用 getAllRoutes() 初始化");
            return false;
        }
        // Exact match via equals, so case and trailing slashes count: with a cache of ["/home"],
        // "/home/" gives false.
        boolean exists = cachedRoutes.contains(path);
        AHLog.Logd(TAG, "检查路由（缓存）: " + path + " = " + exists);
        return exists;
    }

    /**
     * 异步检查路由是否存在（实时查询 Flutter）
     * 
     * @param path     路由路径
     * @param callback 结果回调
     */
    public void hasRoute(@NonNull String path, @NonNull final RouteCheckCallback callback) {
        if (channel == null) {
            AHLog.Logw(TAG, "Channel 未初始化，无法查询路由");
            callback.onResult(false);
            return;
        }

        // Flutter receives the path under the single key "path".
        Map<String, Object> args = new HashMap<>();
        args.put("path", path);

        channel.invokeMethod("hasRoute", args, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                // Only a Boolean true counts. A null, non-Boolean or false reply all give false,
                // so callers cannot tell a missing route from a malformed reply.
                boolean exists = result instanceof Boolean && (Boolean) result;
                AHLog.Logd(TAG, "查询路由: " + path + " = " + exists);
                callback.onResult(exists);
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                AHLog.Loge(TAG, "查询路由失败: " + errorMessage);
                callback.onResult(false);
            }

            @Override
            public void notImplemented() {
                AHLog.Logw(TAG, "Flutter 未实现该方法");
                callback.onResult(false);
            }
        });
    }

    // ==================== MethodChannel.MethodCallHandler ====================

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        AHLog.Logd(TAG, "收到 Flutter 调用: " + call.method);

        // Only onRoutesChanged is handled; any other method name is answered with notImplemented.
        if ("onRoutesChanged".equals(call.method)) {
            // Flutter 侧路由列表变化通知
            @SuppressWarnings("unchecked")
            List<String> routes = call.argument("routes");
            // A missing routes argument stores null, so hasRouteCached then returns false as if
            // nothing had ever been fetched.
            cachedRoutes = routes;
            AHLog.Logd(TAG, "路由列表已更新，共 " + (routes != null ? routes.size() : 0) + " 条");
            // The acknowledgement carries no value; Flutter only learns that the list was taken.
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    // ==================== 回调接口 ====================

    /**
     * 获取路由列表回调
     */
    public interface RouteListCallback {
        /**
         * 路由列表结果回调
         * 
         * @param routes 路由列表，可以是 null
         */
        void onResult(@Nullable List<String> routes);
    }

    /**
     * 路由检查回调
     */
    public interface RouteCheckCallback {
        /**
         * 路由检查结果回调
         *
         * @param exists 路由是否存在
         */
        void onResult(boolean exists);
    }
}
