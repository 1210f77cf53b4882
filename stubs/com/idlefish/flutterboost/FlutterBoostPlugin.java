// Stand-in for FlutterBoost's event channel (outside Flutter plugin): native listeners by key; an event the
// Flutter side sends reaches each listener of its key.
package com.idlefish.flutterboost;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlutterBoostPlugin {
    public interface EventListener {
        void onEvent(String key, Map args);
    }

    private final List<Object[]> listeners = new CopyOnWriteArrayList<>();

    public void addEventListener(String key, EventListener listener) {
        listeners.add(new Object[]{key, listener});
    }

    public void removeEventListener(EventListener listener) {
        listeners.removeIf(entry -> entry[1] == listener);
    }

    /** An event from the Flutter side (its sendEventToNative). */
    public void sendEventToNative(String key, Map args) {
        for (Object[] entry : listeners) {
            if (entry[0].equals(key)) {
                ((EventListener) entry[1]).onEvent(key, args);
            }
        }
    }
}
