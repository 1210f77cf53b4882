package com.briretec.router.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 拦截器接口
 */
public interface IRouteInterceptor {
    /**
     * @param context context {@link Context}
     * @param uri {@link AHUri}
     * @param config {@link IntentConfig}
     * @return true 处理完成，不再往下走流程
     */
    boolean intercept(@NonNull Context context, @NonNull AHUri uri, @Nullable IntentConfig config);
}
