/*
 * Contract for the handler that RouteProcessor calls for any path not taken by the web, tiny-app
 * or flutter branches, including the "/web/openUrl" page used for http links.
 */
package com.briretec.router.core.processor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.router.core.IntentConfig;
import com.briretec.router.core.RouteResult;

import java.util.Map;

public interface INativeRouteProcessor {
    // 处理native路由
    @NonNull
    RouteResult process(@NonNull Context context, @NonNull String path, @NonNull Map<String, String> queryMap, @Nullable IntentConfig config);
}
