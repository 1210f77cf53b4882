/*
 * Base for collectors that hand back results through a callback instead of a return value.
 * doCollect is sealed to return null, so subclasses implement doAsyncCollect and return a Handler
 * from getTargetCallbackThread. onForceClosed does nothing by default.
 */
package com.taobao.metrickit.collector;

import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * 异步数据收集器
 *
 */

public abstract class AsyncCollector<CollectResult> extends Collector<CollectResult> {
    /**
     * Final and always returns null, so no subclass can return a result synchronously; results
     * come only through the callback given to doAsyncCollect.
     */
    @Override
    @NonNull
    @Deprecated
    public final CollectResult doCollect(int eventType, Map<String, ?> eventData) {
        return null;
    }

    public abstract void doAsyncCollect(int eventType, Map<String, ?> eventData, @NonNull AsyncCollectCallback<CollectResult> collectResultCallback);

    public abstract Handler getTargetCallbackThread();

    @Override
    public void onForceClosed() {
    }
}
