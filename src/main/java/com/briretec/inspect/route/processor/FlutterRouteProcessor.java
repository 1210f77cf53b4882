/*
 * Opens Flutter pages for routes already mapped to a Flutter path. process logs the request and
 * asks FlutterRouteChecker whether the path is a registered Flutter route. Only then does it hand
 * the path and parameters to FlutterBoost through openFlutterPage. An unknown route, an exception
 * during the check and an exception from FlutterBoost each become a failed RouteResult with a
 * message rather than a thrown exception.
 */
package com.briretec.inspect.route.processor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.inspect.route.checker.FlutterRouteChecker;
import com.briretec.router.core.IntentConfig;
import com.briretec.router.core.RouteResult;
import com.briretec.router.core.processor.IFlutterRouteProcessor;
import com.idlefish.flutterboost.FlutterBoost;
import com.taobao.diandian.util.AHLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter 路由处理器
 *
 * 负责处理 Flutter 页面路由，通过 FlutterBoost 打开页面
 *
 */
public class FlutterRouteProcessor implements IFlutterRouteProcessor {

    private static final String TAG = "FlutterRouteProcessor";

    @NonNull
    @Override
    public RouteResult process(@NonNull Context context, @NonNull String mappedPath, @NonNull Map<String, String> params, @Nullable IntentConfig intentConfig) {
        AHLog.Logd(TAG, "========================================");
        AHLog.Logd(TAG, "处理 Flutter 路由");
        AHLog.Logd(TAG, "路径: " + mappedPath);
        AHLog.Logd(TAG, "参数: " + params);
        AHLog.Logd(TAG, "========================================");

        try {
            // 1. 检查 Flutter 路由是否存在
            AHLog.Logd(TAG, "→ 检查 Flutter 路由是否存在...");
            // The path is checked exactly as given, with no prefix added; a false result fails
            // without touching FlutterBoost.
            if (FlutterRouteChecker.hasRoute(mappedPath)) {
                AHLog.Logd(TAG, "✅ Flutter 路由存在，准备打开");
                // 2. 打开 Flutter 页面
                return openFlutterPage(context, mappedPath, params);
            } else {
                AHLog.Logw(TAG, "❌ Flutter 路由不存在: " + mappedPath);
                return RouteResult.fail("Flutter route not found: " + mappedPath);
            }
        } catch (Exception e) {
            AHLog.Loge(TAG, "❌ Flutter 路由处理异常: " + mappedPath, e);
            // Only the exception text is carried in the failure; an exception without a message
            // yields "Error: null".
            return RouteResult.fail("Error: " + e.getMessage());
        }
    }

    @NonNull
    private RouteResult openFlutterPage(@NonNull Context context, @NonNull String path, @Nullable Map<String, String> params) {
        try {
            // 构建 URLParams，确保参数不为 null
            HashMap<String, Object> urlParams = new HashMap<>();
            // A null map and an empty map both give an empty HashMap, so FlutterBoost always
            // receives a non-null map. Copying also widens the String values into the
            // Object-valued map that open takes.
            if (params != null && !params.isEmpty()) {
                urlParams.putAll(params);
            }

            AHLog.Logd(TAG, "→ 调用 FlutterBoost.open()");
            AHLog.Logd(TAG, "   路径: " + path);
            AHLog.Logd(TAG, "   参数: " + urlParams);

            // Success here only means open returned without throwing; the method returns right
            // after the call.
            FlutterBoost.instance().open(path, urlParams);

            AHLog.Logd(TAG, "✅ Flutter 页面已打开");
            AHLog.Logd(TAG, "========================================");

            return RouteResult.success();

        } catch (Exception e) {
            AHLog.Loge(TAG, "❌ 打开 Flutter 页面失败: " + path, e);
            AHLog.Loge(TAG, "========================================");
            return RouteResult.fail("Failed to open Flutter page: " + e.getMessage());
        }
    }
}
