package com.briretec.dinamicX.notification;

import com.alibaba.fastjson.JSONObject;

/**
 * 事件通知Listener
 */
@Deprecated
public interface IAHDXNotificationListener {

    /**
     * 注册事件监听后，当有事件发生时会回调
     *
     * @param params
     */
    void onNotification(JSONObject params);
}
