/*
 * Base class that delivers integer event codes with a map payload to a list of listeners. Listener
 * add and remove are posted to the given Handler, so the list changes only on its thread;
 * dispatchEvent posts delivery to that Handler by default or, when built with async false, runs it
 * on the caller's thread. Subclasses supply a tag and start and stop hooks, and call dispatchEvent
 * when their own source fires.
 */
package com.taobao.metrickit.event;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.taobao.metrickit.context.MetricContext;
import com.taobao.tao.log.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 事件分发器
 */
public abstract class EventSource {
    private static final String TAG = "MetricKit.EventSource";
    private final List<IEventListener> listeners = new ArrayList<>();
    /**
     * 是否异步监听
     */
    private final boolean async;
    private volatile boolean logEvent = true;
    /**
     * 默认事件分发的线程
     */
    private final Handler handler;


    public EventSource(@NonNull Handler defaultHandler) {
        this(defaultHandler, true);
    }

    public EventSource(@NonNull Handler defaultHandler, boolean async) {
        this.handler = defaultHandler;
        this.async = async;
    }


    public abstract String geTag();

    public abstract void onStart(MetricContext metricContext);

    public abstract void onStop();

    /**
     * Calls listeners in list order and, while logging is on, logs the event once per listener
     * after that listener returns.
     */
    private void doDispatch(int event, @NonNull Map<String, ?> data) {
        if (listeners.size() == 0) {
            return;
        }
        for (IEventListener listener : listeners) {
            listener.onEvent(event, data);
            if (logEvent) {
                TLog.loge(TAG, "Event: " + EventCenter.event2Str(event) + " Data: " + new JSONObject(data).toString());
            }
        }
    }

    public void dispatchEvent(int event, @NonNull Map<String, ?> data) {
        if (async) {
            handler.post(() -> doDispatch(event, data));
        } else {
            doDispatch(event, data);
        }
    }

    public void addListener(@NonNull IEventListener listener) {
        handler.post(() -> {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        });
    }

    @VisibleForTesting
    public boolean isAddedListener(@NonNull IEventListener listener) {
        // Reads the list directly, so it shows an added listener only after the posted add task
        // has run.
        return listeners.contains(listener);
    }

    public void removeListener(@NonNull IEventListener listener) {
        handler.post(() -> {
            listeners.remove(listener);
        });
    }

    public Handler defaultInnerHandler() {
        return handler;
    }

    public void closeLogEvent() {
        this.logEvent = false;
    }
}
