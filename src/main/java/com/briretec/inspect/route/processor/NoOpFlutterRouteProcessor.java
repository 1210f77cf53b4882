/*
 * Implements the Flutter route processor contract without opening anything: every call ignores its
 * arguments and returns a failed RouteResult with the fixed message "Flutter not available", so
 * callers get a result rather than a page.
 */
package com.briretec.inspect.route.processor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.router.core.IntentConfig;
import com.briretec.router.core.RouteResult;
import com.briretec.router.core.processor.IFlutterRouteProcessor;

import java.util.Map;

/**
 * 空实现的 Flutter 路由处理器
 * 始终返回失败结果
 */
public class NoOpFlutterRouteProcessor implements IFlutterRouteProcessor {
    @NonNull
    @Override
    public RouteResult process(@NonNull Context context, @NonNull String mappedPath, @NonNull Map<String, String> params, @Nullable IntentConfig intentConfig) {
        return RouteResult.fail("Flutter not available");
    }
}
