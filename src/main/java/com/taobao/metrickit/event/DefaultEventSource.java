/*
 * Event source whose listener add and remove overrides have empty bodies, so the inherited
 * listener list stays empty and any event passed to dispatchEvent reaches no listener; start and
 * stop do nothing either.
 */
package com.taobao.metrickit.event;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.taobao.metrickit.context.MetricContext;

/**
 * @see EventCenter
 */
public class DefaultEventSource extends EventSource {

    public DefaultEventSource(@NonNull Handler defaultHandler) {
        super(defaultHandler);
    }

    @Override
    public String geTag() {
        return "DefaultEventSource";
    }

    @Override
    public void onStart(MetricContext metricContext) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void addListener(@NonNull IEventListener listener) {
    }

    @Override
    public void removeListener(@NonNull IEventListener listener) {
    }
}
