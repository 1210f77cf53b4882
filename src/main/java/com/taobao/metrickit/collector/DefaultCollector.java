/*
 * Collector that wraps each event type and data map unchanged in a DefaultCollectorResult, and has
 * nothing to release when force-closed.
 */
package com.taobao.metrickit.collector;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * 默认的数据收集器，对外主要用于向外传递事件
 *
 */

public class DefaultCollector extends Collector<DefaultCollectorResult>{

    @Override
    public void onForceClosed() {
    }

    @NonNull
    @Override
    public DefaultCollectorResult doCollect(int eventType, Map<String, ?> eventData) {
        return new DefaultCollectorResult(eventType, eventData);
    }
}
