/*
 * Callback contract that hands a fastjson JSONObject result to its implementer.
 */
package com.briretec.client.config.provider.callback;

import com.alibaba.fastjson.JSONObject;

/**
 * Json填充回调
 */
public interface CallBack {

    void sendJSONResponse(JSONObject result);

}
