/*
 * Mini-program route processor whose single method ignores the context, original URI and intent
 * config and opens nothing. Callers therefore see every such route as handled, since a success
 * result is always returned.
 */
package com.briretec.inspect.route.processor;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.router.core.IntentConfig;
import com.briretec.router.core.RouteResult;
import com.briretec.router.core.processor.ITinyAppRouteProcessor;

/**
 * 小程序路由处理器
 *
 * 负责处理小程序路由
 *
 */
public class TinyAppRouteProcessor implements ITinyAppRouteProcessor {

    private static final String TAG = "TinyAppRouteProcessor";

    @NonNull
    @Override
    public RouteResult process(@NonNull Context context, @NonNull Uri originalUri, @Nullable IntentConfig intentConfig) {
        // 当前不做处理，直接返回成功
        return RouteResult.success();
    }
}
