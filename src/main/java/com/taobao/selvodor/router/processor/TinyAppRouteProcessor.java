/*
 * Handles mini-program routes by returning a successful RouteResult for every URI, without reading
 * the URI or intent config. The catch logs any Throwable and turns it into a failed result.
 */
package com.taobao.selvodor.router.processor;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.router.core.IntentConfig;
import com.briretec.router.core.RouteResult;
import com.briretec.router.core.processor.ITinyAppRouteProcessor;
import com.taobao.diandian.util.AHLog;

/**
 * 小程序路由处理器
 */
public class TinyAppRouteProcessor implements ITinyAppRouteProcessor {

    private static final String TAG = "TinyAppRouteProcessor";

    @Override
    @NonNull
    public RouteResult process(@NonNull Context context, @NonNull Uri uri, @Nullable IntentConfig intentConfig) {
        try {
            // No page is started here, so callers see success whatever URI was passed.
            return RouteResult.success();
        } catch (Throwable e) {
            AHLog.Loge(TAG, e.getMessage());
            return RouteResult.fail(e.getMessage());
        }
    }
}
