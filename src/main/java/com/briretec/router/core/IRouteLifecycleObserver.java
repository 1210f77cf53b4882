package com.briretec.router.core;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 路由信息监听器
 */
public interface IRouteLifecycleObserver {
    /**
     * 路由实现结果
     * @param context context {@link Context}
     * @param uri {@link AHUri}
     * @param result {@link RouteResult}
     */
    void onRouteFinish(@NonNull Context context, @NonNull AHUri uri, @NonNull RouteResult result);

    /**
     * 路由开始
     * @param context context {@link Context}
     * @param uri {@link AHUri}
     */
    void onRouteStart(@NonNull Context context, @NonNull AHUri uri);
}
