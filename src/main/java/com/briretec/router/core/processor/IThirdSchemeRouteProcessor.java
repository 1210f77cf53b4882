package com.briretec.router.core.processor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.briretec.router.core.RouteResult;

/**
 * 处理第三方scheme路由
 */
public interface IThirdSchemeRouteProcessor {
    // 处理第三方scheme路由
    @NonNull
    RouteResult process(@NonNull Context context, @NonNull String scheme, @NonNull String url);
}
