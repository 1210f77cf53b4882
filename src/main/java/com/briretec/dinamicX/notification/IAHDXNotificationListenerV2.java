package com.briretec.dinamicX.notification;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.event.AhEventContext;

/**
 * 事件通知Listener
 */
public interface IAHDXNotificationListenerV2 {

    /**
     * 注册事件监听后，当有事件发生时会回调
     *
     * @param eventContext 全局事件上下文，为每个 event 共享
     * @param params       事件参数
     */
    void onNotification(@Nullable AhEventContext eventContext, JSONObject params);
}
