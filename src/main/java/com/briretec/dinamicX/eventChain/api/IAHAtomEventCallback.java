/*
 * Completion hook for an atom event: it passes data onward together with the JSON array of
 * following steps.
 */
package com.briretec.dinamicX.eventChain.api;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public interface IAHAtomEventCallback {
    void onFinish(@Nullable JSONObject sourceData, @Nullable JSONArray nextArray);
}
