/*
 * Continues a chain with data and a JSON array of next steps.
 */
package com.briretec.dinamicX.eventChain.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public interface IAHAtomEventChain {
    void handleNext(JSONObject sourceData, JSONArray nextArray);
}
