/*
 * Base type for the bridge's named actions: the dispatcher creates a subclass and calls handle,
 * and the subclass answers the page through the two shared helpers below. Each helper wraps
 * optional extra fields and a message into one map before invoking the callback.
 */
package com.alibaba.wireless.aliprivacyext.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wireless.aliprivacyext.plugins.JsCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Js动作
 *
 */
public abstract class JsAction {
    public static final String UNSUPPORTED_TYPE_MESSAGE = "不支持的类型";
    public static final String EMPTY_TEXT = "";
    public static final String EMPTY_DATA = "";

    /**
     * Copies params first and then adds a non-empty message under "message", so a "message" key
     * already in params is overwritten. Null params are skipped, and a null callback means the
     * result is dropped.
     */
    public void callSuccess(JsCallback callback, String message, Map<String, Object> params) {
        HashMap<String, Object> resultDetail = new HashMap<>(2);
        if (params != null) {
            resultDetail.putAll(params);
        }
        if (!TextUtils.isEmpty(message)) {
            resultDetail.put("message", message);
        }
        if (callback != null) {
            callback.onSuccess(resultDetail);
        }
    }

    /**
     * Builds the same merged map as callSuccess but delivers it to onFailure.
     */
    public void callFailure(JsCallback callback, String message, Map<String, Object> params) {
        HashMap<String, Object> resultDetail = new HashMap<>(2);
        if (params != null) {
            resultDetail.putAll(params);
        }
        if (!TextUtils.isEmpty(message)) {
            resultDetail.put("message", message);
        }
        if (callback != null) {
            callback.onFailure(resultDetail);
        }
    }

    /**
     * 根据action处理具体动作
     *
     * @param context  上下文对象
     * @param action   动作
     * @param params   参数
     * @param callback 回调通道
     */
    public abstract boolean handle(Context context, String action, String params, JsCallback callback);

    public static final String EMPTY_PLACEHOLDER = "";

}
