/*
 * Maps action strings to IAHDXNotificationListenerV2 lists in a registry of its own, apart from
 * the deprecated AHDXNotificationCenter, so neither kind of listener receives the other's
 * notifications. notify passes its AhEventContext and params unchanged to each listener of the
 * action. Adding and removing follow the same rules as the older center, and every access happens
 * under a lock on the map.
 */
package com.briretec.dinamicX.notification;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.event.AhEventContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 通知中心，用于组件间通信，提供了添加监听器、移除监听器、通知多个监听器的功能
 */
public class AHDXNotificationCenterV2 {

    /**
     * An action has an entry only while it has at least one listener, because removeListener
     * deletes entries that become empty.
     */
    static final Map<String, ArrayList<IAHDXNotificationListenerV2>> notificationListeners
            = new HashMap<>();

    /**
     * 添加监听器
     *
     * @param action   通知消息关注key
     * @param listener 关注消息的监听器
     */
    public static void addListener(String action, IAHDXNotificationListenerV2 listener) {
        if (TextUtils.isEmpty(action) || listener == null) {
            return;
        }
        synchronized (notificationListeners) {
            ArrayList<IAHDXNotificationListenerV2> listeners = notificationListeners.get(action);
            if (listeners == null) {
                listeners = new ArrayList<>();
                notificationListeners.put(action, listeners);
            }
            listeners.add(listener);
        }
    }

    /**
     * 通知相关监听器
     *
     * @param action 对应移除监听器时传值
     * @param params 消息内容
     */
    public static void notify(AhEventContext eventContext, String action, JSONObject params) {
        synchronized (notificationListeners) {
            ArrayList<IAHDXNotificationListenerV2> listeners = notificationListeners.get(action);
            if (listeners == null || listeners.size() == 0) {
                return;
            }
            // Iterating a copy lets callbacks on this thread change registrations without
            // disturbing the loop; one throwing listener is logged and does not stop the others.
            for (IAHDXNotificationListenerV2 listener : new ArrayList<>(listeners)) {
                try {
                    listener.onNotification(eventContext, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 事件监听，移除监听器
     *
     * @param action   注册监听时key
     * @param listener 监听器
     */
    public static void removeListener(String action, IAHDXNotificationListenerV2 listener) {
        if (TextUtils.isEmpty(action) || listener == null) {
            return;
        }
        synchronized (notificationListeners) {
            ArrayList<IAHDXNotificationListenerV2> listeners = notificationListeners.get(action);
            if (listeners == null) {
                return;
            }
            listeners.remove(listener);
            if (listeners.size() <= 0) {
                notificationListeners.remove(action);
            }
        }
    }
}
