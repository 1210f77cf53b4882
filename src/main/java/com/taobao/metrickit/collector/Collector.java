/*
 * Abstract base for ICollector implementations. By default it subscribes to no input events and
 * ignores onInputEvent, so subclasses must implement doCollect and onForceClosed.
 */
package com.taobao.metrickit.collector;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * 数据收集器实现的基类
 *
 */

public abstract class Collector<CollectResult> implements ICollector<CollectResult>{
    /**
     * Builds a new empty array on each call; a collector receives no input events unless it
     * overrides this.
     */
    @NonNull
    @Override
    public int[] getInputEvents() {
        return new int[0];
    }

    @Override
    @NonNull
    public abstract CollectResult doCollect(int eventType, Map<String, ?> eventData);

    /**
     * Does nothing by default, so input events are dropped unless a subclass overrides this.
     */
    @Override
    public void onInputEvent(int eventType, Map<String, ?> eventData) {
    }

    @Override
    public abstract void onForceClosed();
}
