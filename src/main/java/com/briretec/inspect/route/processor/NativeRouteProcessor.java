/*
 * Resolves a mapped path to a page, preferring Flutter when a Flutter bridge is available and
 * otherwise using native navigation through ARouter. process first lets tryRouteToFlutter decide
 * from remote config or from whether a Flutter route exists, unless the path starts with /native;
 * a null result from that step means continue natively. The native step strips the /native prefix
 * and looks up RouteConfig for the path. It converts and renames configured parameters into a
 * Bundle and copies the rest as strings. It then calls startPage, falling back to the configured
 * activity class when ARouter fails. startPage dispatches on ARouter's route type: providers
 * receive the bundle, and activities are launched with optional intent settings.
 */
package com.briretec.inspect.route.processor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.launcher.ARouter;
import com.briretec.client.uitils.AHStringParseUtil;
import com.briretec.client.uitils.MessageUtils;
import com.briretec.flutter.api.FlutterBridgeLoader;
import com.briretec.flutter.api.FlutterBridgeProvider;
import com.briretec.inspect.route.checker.RouteChecker;
import com.briretec.inspect.route.config.RouteConfig;
import com.briretec.inspect.route.config.RouteConfigData;
import com.briretec.router.core.IntentConfig;
import com.briretec.router.core.RouteResult;
import com.briretec.router.core.processor.INativeRouteProcessor;
import com.briretec.router.core.service.IRouteService;
import com.briretec.router.core.util.RouteUtil;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeRouteProcessor implements INativeRouteProcessor {
    private static final String TAG = "NativeRouteProcessor";

    /**
     * One checker per processor instance, used only to read the remote routing decision for a
     * path.
     */
    private final RouteChecker routeChecker = new RouteChecker();

    @SuppressLint("NewApi")
    private void startPage(@NonNull Context context, String path, Bundle bundle, @Nullable IntentConfig intentConfig) throws NoRouteFoundException {
        Postcard postcard = ARouter.getInstance().build(path).with(bundle);
        // completion fills the postcard's type and destination from ARouter's route tables and
        // throws NoRouteFoundException for an unknown path. process catches that to try the
        // configured activity fallback.
        LogisticsCenter.completion(postcard);
        RouteType type = postcard.getType();
        switch (type) {
            // Provider应用内提供方法
            case PROVIDER:
                // Provider routes open no page: navigation returns the provider instance, and only
                // an IRouteService receives the bundle. Other provider types are looked up and
                // then ignored.
                Object provider = postcard.navigation();
                if (provider instanceof IRouteService) {
                    ((IRouteService) provider).processRoute(bundle);
                }
                break;
            case ACTIVITY:
                // With an IntentConfig, its action, flags, transition animations and options are
                // applied to the postcard before launching.
                if(intentConfig != null) {
                    postcard.withAction(intentConfig.getAction());
                    postcard.addFlags(intentConfig.getFlags());
                    postcard.withTransition(intentConfig.getEnterAnim(), intentConfig.getExitAnim());
                    postcard.withOptionsCompat(intentConfig.getActivityOptionsCompat());
                    // The request code is used only with an Activity context; any other context
                    // launches without it.
                    if(context instanceof Activity) {
                        postcard.navigation((Activity)context, intentConfig.getRequestCode());
                    } else {
                        postcard.navigation(context);
                    }
                } else {
                    // Activity直接跳转
                    postcard.navigation(context);
                }
            // ACTIVITY falls through to here; any other route type does nothing.
            default:
                break;
        }
    }

    /**
     * 尝试路由到 Flutter
     *
     * @return RouteResult 如果成功路由到 Flutter 返回结果，否则返回 null 表示继续 Native 处理
     */
    @Nullable
    private RouteResult tryRouteToFlutter(@NonNull Context context, @NonNull String path,
                                          @NonNull Map<String, String> params, @Nullable IntentConfig intentConfig) {
        // 获取 Flutter 桥接
        FlutterBridgeProvider flutterProcessor = FlutterBridgeLoader.get();

        // Flutter 桥接不可用，直接返回 null，继续 Native 处理
        if (flutterProcessor == null) {
            // Without a bridge, null tells process to continue with native routing.
            return null;
        }

        AHLog.Logd(TAG, "→ 开始路由决策（Flutter/Native）");

        try {
            // 1. 检查远程配置
            RouteChecker.RemoteConfig remoteConfig = routeChecker.checkRemoteConfig(path);
            AHLog.Logd(TAG, "   远程配置: " + remoteConfig.getType());

            switch (remoteConfig.getType()) {
                case FORCE_FLUTTER:
                    // 远程配置强制 Flutter
                    AHLog.Logi(TAG, "远程配置强制 Flutter，直接分发");
                    // Forced Flutter opens without checking that the Flutter route exists. It uses
                    // the same /flutter prefix rule as the default branch and passes a copy of
                    // params.
                    flutterProcessor.openFlutterPage(context,
                            path.startsWith("/") ? "/flutter".concat(path) : "/flutter/".concat(path),
                            new HashMap<>(params));
                    return RouteResult.success();

                case FORCE_NATIVE:
                    // 远程配置强制 Native，继续 Native 处理
                    AHLog.Logi(TAG, "→ 远程配置强制 Native，继续 Native 处理");
                    return null;

                case DISABLE:
                    // 路由被远程禁用
                    AHLog.Logw(TAG, "路由已被远程禁用: " + path);
                    // A disabled route fails outright; process returns this failure without trying
                    // native navigation.
                    return RouteResult.fail("Route disabled by remote config");

                default:
                    // 2. 自动判断：检查 Flutter 路由是否存在
                    AHLog.Logd(TAG, "   远程配置为 AUTO，继续检查");
                    AHLog.Logd(TAG, "→ 检查 Flutter 路由是否存在...");

                    // 添加 /flutter 前缀生成 Flutter 路径
                    String flutterPath;
                    // The prefix keeps exactly one slash: "/order/detail" and "order/detail" both
                    // become "/flutter/order/detail".
                    if (path.startsWith("/")) {
                        flutterPath = "/flutter".concat(path);
                    } else {
                        flutterPath = "/flutter/".concat(path);
                    }

                    if (flutterProcessor.hasFlutterRoute(flutterPath)) {
                        // Flutter 存在，分发到 Flutter
                        AHLog.Logi(TAG, "Flutter 路由存在，分发到 Flutter");
                        flutterProcessor.openFlutterPage(context, flutterPath, new HashMap<>(params));
                        return RouteResult.success();
                    } else {
                        // Flutter 不存在，继续 Native 处理
                        AHLog.Logd(TAG, "   Flutter 路由不存在，继续 Native 处理");
                        return null;
                    }
            }
        } catch (Exception e) {
            // 异常不影响 Native 流程，继续处理
            AHLog.Loge(TAG, "路由决策异常，继续 Native 处理: " + e.getMessage(), e);
            // Any exception from the config lookup or the bridge, including one thrown by
            // openFlutterPage after a forced decision, falls back to native routing instead of
            // failing.
            return null;
        }
    }

    @NonNull
    @Override
    public RouteResult process(@NonNull Context context, @NonNull String mappedPath, @NonNull Map<String, String> params, @Nullable IntentConfig intentConfig) {
        try {
            AHLog.Logd(TAG, "========================================");
            AHLog.Logd(TAG, "收到路由请求: " + mappedPath);

            // 步骤1: 尝试路由到 Flutter（如果可用）
            // 路径以 /native 开头时直接请求 Native，跳过 Flutter 检查
            if (!mappedPath.startsWith("/native")) {
                RouteResult flutterResult = tryRouteToFlutter(context, mappedPath, params, intentConfig);
                if (flutterResult != null) {
                    return flutterResult; // Flutter 处理完成，直接返回
                }
            }

            // 步骤2: Flutter 不可用或不处理，继续 Native 路由处理
            AHLog.Logd(TAG, "→ 继续 Native 路由处理");
            AHLog.Logd(TAG, "========================================");

            String path = mappedPath;
            if (mappedPath.startsWith("/native")) {
                // substring(7) drops the seven characters of "/native", so "/native/user/profile"
                // becomes "/user/profile".
                path = mappedPath.substring(7);
            }
            // 获取路由配置
            RouteConfigData configData = RouteConfig.getConfig(path);
            // 存在配置则解析配置
            if(configData != null) {
                String className = configData.activity;
                // 预处理Params
                List<RouteConfigData.Param> routeParams = configData.params;
                Bundle bundle = new Bundle();
                if (routeParams != null && routeParams.size() > 0) {
                    for (RouteConfigData.Param routeParam : routeParams) {
                        String key = routeParam.key;
                        // A missing required key stops before any navigation. The toast appears
                        // only in non-debug builds, while the failure message always names the
                        // key.
                        if (routeParam.required && !params.containsKey(key)) {
                            if(!GlobalConfig.isDebug()) {
                                MessageUtils.showToast("暂不支持此功能~");
                            }
                            return RouteResult.fail("缺少必填参数[" + key + "]");
                        }

                        // An optional key that is absent from params yields null here and is still
                        // written under mappingKey.
                        String val = params.get(key);
                        // 按配置类型转换参数
                        if (TextUtils.equals(routeParam.type, "Boolean")) {
                            bundle.putBoolean(routeParam.mappingKey, AHStringParseUtil.parseBoolean(val));
                        } else if (TextUtils.equals(routeParam.type, "Int")) {
                            bundle.putInt(routeParam.mappingKey, AHStringParseUtil.parseInt(val));
                        } else {
                            bundle.putString(routeParam.mappingKey, val);
                        }
                        // 已经处理的参数移除
                        params.remove(key);
                    }
                }

                //剩余参数直接塞入bundle
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                // 启动页面，失败时按配置的 Activity 兜底
                try {
                    // Any exception from startPage, not only NoRouteFoundException, triggers the
                    // fallback. With a class name, the activity is started directly with the same
                    // bundle, and intentConfig is not applied.
                    startPage(context, path, bundle, intentConfig);
                } catch (Exception exp) {
                    AHLog.Loge(TAG, "ARouter navigation failed: " + exp.getMessage());
                    if (TextUtils.isEmpty(className)) {
                        return RouteResult.fail(exp.getMessage());
                    } else {
                        //启动activity
                        RouteUtil.startActivity(context, className, bundle);
                    }
                }
            } else {
                // RouteUtil.mapToBundle builds the bundle from all params; a failure here is
                // caught by the outer handler.
                startPage(context, path, RouteUtil.mapToBundle(params), intentConfig);
            }
            return RouteResult.success();
        } catch (Throwable throwable) {
            // Throwable is caught, not just Exception, so errors also come back as a failed
            // RouteResult; its message may be null.
            AHLog.Loge(TAG, throwable.getMessage());
            return RouteResult.fail(throwable.getMessage());
        }
    }
}
