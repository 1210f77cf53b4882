/*
 * Opens Flutter pages for routes under /flutter. It strips the prefix, adds the original URI and
 * the opaque choice to the params, then builds the intent through the Flutter helper and starts it
 * with the config's request code. Every Throwable is logged and returned as a failed result.
 */
package com.taobao.selvodor.router.processor;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.flutter.AhFlutterRouterUtils;
import com.briretec.router.core.IntentConfig;
import com.briretec.router.core.RouteResult;
import com.briretec.router.core.processor.IFlutterRouteProcessor;
import com.briretec.router.core.util.RouteUtil;
import com.taobao.diandian.util.AHLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter路由处理器
 */
public class FlutterRouteProcessor implements IFlutterRouteProcessor {

    private static final String TAG = "FlutterRouteProcessor";

    public static String PAGE_NAME_EXTRA = "flutter_page_name_extra";

    public static String PAGE_URL_EXTRA = "flutter_page_url_extra";

    @Override
    @NonNull
    public RouteResult process(@NonNull Context context, @NonNull String pagePath, @NonNull Map<String, String> paramsMap, @Nullable IntentConfig intentConfig) {
        try {
            String flutterPagePath = pagePath;
            if (flutterPagePath.startsWith("/flutter")) {
                // substring(9) drops the eight-character /flutter prefix plus the separator after
                // it, so /flutter/home becomes home.
                flutterPagePath = flutterPagePath.substring(9);
            }
            if (paramsMap == null) {
                paramsMap = new HashMap<>();
            }
            String originUri = paramsMap.get("originUri");
            // When no intent config is given, -1 is passed as the request code.
            int requestCode = intentConfig != null ? intentConfig.getRequestCode() : -1;
            // The entry is added to the caller's map and may hold null when no originUri was
            // passed.
            paramsMap.put(PAGE_URL_EXTRA, originUri);
            String opaqueStr = paramsMap.containsKey("opaque") ? paramsMap.get("opaque") : "1";
            // The page is opaque unless an opaque value other than 1 is present. For example
            // opaque=0 gives false, and a missing key gives true.
            boolean opaque = "1".equalsIgnoreCase(opaqueStr);
            Intent intent = AhFlutterRouterUtils.buildIntent(context, flutterPagePath, paramsMap, opaque);
            // The full path is stored here with its /flutter prefix, while the native processor
            // stores its path without /native.
            intent.putExtra("ahRouterPath", pagePath);
            RouteUtil.startActivity(context, intent, requestCode);
            return RouteResult.success();
        } catch (Throwable e) {
            AHLog.Loge(TAG, e.getMessage());
            return RouteResult.fail(e.getMessage());
        }
    }
}
