package com.briretec.router.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 路由导航接口
 */
public interface IRouteProcessor {
    /**
     * 路由导航
     * @param context context {@link Context}
     * @param uri {@link AHUri}
     * @param config {@link IntentConfig}
     * @return {@link RouteResult}
     */
    @NonNull
    RouteResult process(@NonNull Context context, @NonNull AHUri uri,
                        @Nullable IntentConfig config);
}
