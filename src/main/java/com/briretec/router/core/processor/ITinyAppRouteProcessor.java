package com.briretec.router.core.processor;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.router.core.IntentConfig;
import com.briretec.router.core.RouteResult;

/**
 * 路由打开小程序接口
 */
public interface ITinyAppRouteProcessor {
    // 处理小程序路由
    @NonNull
    RouteResult process(@NonNull Context context, @NonNull Uri uri, @Nullable IntentConfig config);
}
