/*
 * Holds one chain step parsed from JSON: its identifier, atom type, parameters, follow-up
 * references, callback and the raw JSON used for parameter substitution.
 */
package com.briretec.dinamicX.eventChain;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 事件
 */
public class AHAtomEventEntity {

    public String identifier;

    public String type;

    public JSONObject params;

    public JSONArray next;

    public JSONObject callback;

    public JSONObject rawJson;  // 在链式调用时使用，原始的json数据，用于参数转化
}
