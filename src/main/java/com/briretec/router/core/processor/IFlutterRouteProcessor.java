/*
 * Contract for the handler that RouteProcessor calls for paths starting with "/flutter". It
 * receives the path, its query map and optional intent settings.
 */
package com.briretec.router.core.processor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.router.core.IntentConfig;
import com.briretec.router.core.RouteResult;

import java.util.Map;

public interface IFlutterRouteProcessor {
    // 处理flutter路由
    @NonNull
    RouteResult process(@NonNull Context context, @NonNull String path, @NonNull Map<String, String> queryMap, @Nullable IntentConfig config);
}
