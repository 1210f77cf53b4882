/*
 * Event source that holds back events until started: before onStart they are queued, onStart
 * replays the queue in arrival order, and later events go straight to the parent's dispatch.
 * onStop clears the started flag, so events queue again until the next onStart; a subclass that
 * overrides onStart must call this one for the queue to be flushed.
 */
package com.taobao.metrickit.event;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.taobao.metrickit.context.MetricContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 粘性事件源
 * 启动前的事件先缓存，启动后再统一分发
 */
public abstract class StickyEventSource extends EventSource {
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final Object lock = new Object();
    private final List<StickyEventNode> stickyEventNodes = new ArrayList<>();

    public StickyEventSource(@NonNull Handler defaultHandler) {
        super(defaultHandler);
    }

    public StickyEventSource(@NonNull Handler defaultHandler, boolean async) {
        super(defaultHandler, async);
    }

    public static final class StickyEventNode {
        int event;
        Map<String, ?> data;

        public StickyEventNode(int event, Map<String, ?> data) {
            this.event = event;
            this.data = data;
        }
    }

    @Override
    public void dispatchEvent(int event, @NonNull Map<String, ?> data) {
        if (started.get()) {
            super.dispatchEvent(event, data);
        } else {
            // Rechecking under the lock means an event racing with onStart is either queued before
            // the replay takes the lock or sent directly once the replay has finished, so it is
            // not left behind in the cleared queue.
            synchronized (lock) {
                if (started.get()) {
                    super.dispatchEvent(event, data);
                } else {
                    stickyEventNodes.add(new StickyEventNode(event, data));
                }
            }
        }
    }

    @Override
    public void onStart(MetricContext metricContext) {
        started.set(true);

        synchronized (lock) {
            for (StickyEventNode stickyEventNode : stickyEventNodes) {
                dispatchEvent(stickyEventNode.event, stickyEventNode.data);
            }
            stickyEventNodes.clear();
        }
    }

    @Override
    public void onStop() {
        started.set(false);
    }

}
