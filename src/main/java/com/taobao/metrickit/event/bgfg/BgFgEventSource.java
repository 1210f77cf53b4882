/*
 * Listens to APM events once started and forwards only the one kind chosen by targetEvent: APM
 * code 1 becomes event 1, code 2 becomes event 0 and code 50 becomes event 2, each with an empty
 * payload. For example, with targetEvent 0 only APM code 2 produces a dispatch.
 */
package com.taobao.metrickit.event.bgfg;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.taobao.application.common.ApmManager;
import com.taobao.application.common.IApmEventListener;
import com.taobao.metrickit.context.MetricContext;
import com.taobao.metrickit.event.EventSource;

import java.util.Collections;

public class BgFgEventSource extends EventSource implements IApmEventListener {
    private final int targetEvent;
    private MetricContext metricContext;

    public BgFgEventSource(int targetEvent, @NonNull Handler defaultHandler) {
        super(defaultHandler);
        this.targetEvent = targetEvent;
    }

    @Override
    public String geTag() {
        return "switch_bg_fg_event";
    }

    @Override
    public void onStart(MetricContext metricContext) {
        this.metricContext = metricContext;
        ApmManager.addApmEventListener(this);
    }

    @Override
    public void onStop() {
        ApmManager.removeApmEventListener(this);
    }

    @Override
    public void onEvent(int event) {
        if (event == 1 && targetEvent == 1) {
            dispatchEvent(1, Collections.emptyMap());
            //切换前台的时候重置当前页面
            if (metricContext != null) {
                // metricContext is set in onStart before this listener is registered, so it is
                // null here only if onStart was given null.
                metricContext.updateCurrPage(null);
            }
        }

        if (event == 2 && targetEvent == 0) {
            dispatchEvent(0, Collections.emptyMap());
        }

        if (event == 50 && targetEvent == 2) {
            dispatchEvent(2, Collections.emptyMap());
        }
    }
}
