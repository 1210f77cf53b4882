/*
 * Result callback for IMtop requests: JSON data on success, an error message otherwise.
 */
package com.briretec.dinamicX.api.mtop;

import com.alibaba.fastjson.JSONObject;

/**
 * 描述:Mtop响应回调接口
 */
public interface IMtopCallback {
    void onSuccess(JSONObject dataJsonObject);

    void onError(String error);
}
