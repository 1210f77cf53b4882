/*
 * Lets components message each other through a static registry that maps action strings to
 * listener lists. addListener appends to an action's list, notify hands the same params to every
 * listener under that action, and removeListener drops one listener and deletes the action's entry
 * when its list empties. All three methods lock the shared map.
 */
package com.briretec.dinamicX.notification;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 通知中心，用于组件间通信，提供了添加监听器、移除监听器、通知多个监听器的功能
 *
 * @Deprecated 尽量使用新版 AHDXNotificationCenterV2。
 * 新版使用了全局 AhEventContext ，用于在多个 event 之间共享数据，增强数据间的上下文关系。
 */
@Deprecated
public class AHDXNotificationCenter {

    /**
     * A listener added twice is stored twice, called twice per notify and needs two removals; an
     * empty action or a null listener is ignored by add and remove.
     */
    static final Map<String, ArrayList<IAHDXNotificationListener>> notificationListeners
            = new HashMap<>();

    /**
     * 添加监听器
     *
     * @param action   通知消息关注key
     * @param listener 关注消息的监听器
     */
    public static void addListener(String action, IAHDXNotificationListener listener) {
        if (TextUtils.isEmpty(action) || listener == null) {
            return;
        }
        synchronized (notificationListeners) {
            ArrayList<IAHDXNotificationListener> listeners = notificationListeners.get(action);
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
    public static void notify(String action, JSONObject params) {
        synchronized (notificationListeners) {
            ArrayList<IAHDXNotificationListener> listeners = notificationListeners.get(action);
            // An unknown or null action finds no list, so nothing is called.
            if (listeners == null || listeners.size() == 0) {
                return;
            }
            // Java locks are reentrant, so a listener may add or remove listeners from inside its
            // callback on the same thread, and the copy keeps that from breaking this loop; an
            // exception from one listener is printed and the rest still run.
            for (IAHDXNotificationListener listener : new ArrayList<>(listeners)) {
                try {
                    listener.onNotification(params);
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
    public static void removeListener(String action, IAHDXNotificationListener listener) {
        if (TextUtils.isEmpty(action) || listener == null) {
            return;
        }
        synchronized (notificationListeners) {
            ArrayList<IAHDXNotificationListener> listeners = notificationListeners.get(action);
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
