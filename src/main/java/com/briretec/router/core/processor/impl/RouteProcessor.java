/*
 * Dispatches a parsed route first by scheme, then by path. http and https links go to a native web
 * page. The app's own scheme, and links without a scheme, are routed by path to the web, tiny-app,
 * flutter or native handlers taken from the route config. Any other scheme goes to the third-party
 * scheme handler. Every branch returns a RouteResult, with a failure for an empty path or for a
 * tiny-app link lacking appId.
 */
package com.briretec.router.core.processor.impl;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.router.core.AHRouter;
import com.briretec.router.core.AHUri;
import com.briretec.router.core.IRouteConfig;
import com.briretec.router.core.IRouteProcessor;
import com.briretec.router.core.IntentConfig;
import com.briretec.router.core.RouteResult;
import com.briretec.router.core.processor.IThirdSchemeRouteProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理和分发路由请求
 */
public class RouteProcessor implements IRouteProcessor {
    @NonNull
    private final IRouteConfig routeConfig;
    @NonNull
    private final IThirdSchemeRouteProcessor thirdSchemeRouteProcessor;

    /**
     * The native, flutter and tiny-app handlers are fetched from the config on each dispatch,
     * while the third-party handler is created once here.
     */
    public RouteProcessor(@NonNull IRouteConfig config) {
        routeConfig = config;
        thirdSchemeRouteProcessor = new ThirdSchemeRouteProcessor();
    }

    /**
     * 分发处理路由
     */
    @Override
    @NonNull
    public RouteResult process(@NonNull Context context, @NonNull AHUri uri, @Nullable IntentConfig config) {
        String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme)) {
            switch (scheme) {
                case "http":
                case "https": {
                    // http或https开头的都用webview打开
                    return openWebPage(context, uri.getFinalUrl(), config);
                }
                default: {
                    // Both the switch and this comparison are case-sensitive, so "HTTP" or a
                    // scheme differing only in case falls to the third-party handler.
                    if (TextUtils.equals(routeConfig.getCoreSchemeOfCurrentApp(), scheme)) {
                        // 如果是当前app支持的的scheme，走native、flutter、最后降级webview页
                        return processPath(context, uri.getPath(), uri, config);
                    }
                    // 处理第三方app的scheme
                    return thirdSchemeRouteProcessor.process(context, scheme, uri.getOriginUrl());
                }
            }

        }
        // 没有scheme时，记录原始url后按path处理
        uri.addQueryParameter("originUri", uri.getFinalUrl());
        // Also reached for a null or empty scheme. The originUri parameter added just above
        // carries the final URL into path handling.
        return processPath(context, uri.getPath(), uri, config);
    }

    /**
     * 获取path,走原生、flutter等逻辑
     */
    @NonNull
    private RouteResult processPath(@NonNull Context context, String path, @NonNull AHUri uri, @Nullable IntentConfig config) {
        if (TextUtils.isEmpty(path)) {
            return RouteResult.fail("path is empty!");
        }
        // "/web" and "/tinyapp" match regardless of case, but the "/flutter" prefix test is
        // case-sensitive and also accepts longer paths like "/flutterx". As a result,
        // "/Flutter/home" goes to the native handler.
        if (path.equalsIgnoreCase("/web")) {
            // A /web link opens its url query parameter as a fresh route with the same intent
            // config.
            return AHRouter.open(context, uri.getQueryParameter("url"), config);
        }
        if (path.equalsIgnoreCase("/tinyapp")) {
            return openTinyAppPage(context, uri, config);
        }
        if (path.startsWith("/flutter")) {
            return openFlutterPage(context, path, uri.getQueryMap(), config);
        }
        return openNativePage(context, path, uri.getQueryMap(), config);
    }

    /**
     * 通过原生页面打开某页面
     *
     * @param queryMap url参数
     */
    @NonNull
    private RouteResult openNativePage(@NonNull Context context, String path, Map<String, String> queryMap, @Nullable IntentConfig config) {
        if (TextUtils.isEmpty(path)) {
            return RouteResult.fail("path is empty!");
        }
        return routeConfig.getNativeRouteProcessor().process(context, path, queryMap, config);
    }

    /**
     * 通过flutter页面打开某页面
     *
     * @param queryMap url参数
     */
    @NonNull
    private RouteResult openFlutterPage(@NonNull Context context, String path, Map<String, String> queryMap, @Nullable IntentConfig config) {
        if (TextUtils.isEmpty(path)) {
            return RouteResult.fail("path is empty!");
        }
        return routeConfig.getFlutterRouteProcessor().process(context, path, queryMap, config);
    }

    /**
     * 打开小程序
     */
    @NonNull
    private RouteResult openTinyAppPage(@NonNull Context context, @NonNull AHUri uri, @Nullable IntentConfig config) {
        // Only checks that appId is non-empty; the whole final URI with all its parameters is
        // handed to the tiny-app handler.
        if (!TextUtils.isEmpty(uri.getQueryParameter("appId"))) {
            return routeConfig.getTinyAppRouteProcessor().process(context, uri.getFinalUri(), config);
        } else {
            return RouteResult.fail("小程序链接缺少参数appId");
        }
    }

    /**
     * 通过web页面打开url
     */
    @NonNull
    private RouteResult openWebPage(@NonNull Context context, String url, @Nullable IntentConfig config) {
        // Wraps the link as the url parameter of the native "/web/openUrl" page, so an https link
        // L becomes path "/web/openUrl" with query {url=L}.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("url", url);
        return openNativePage(context, "/web/openUrl", queryMap, config);
    }
}
