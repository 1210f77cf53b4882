package com.taobao.selvodor.push;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An Agoo push message; its custom attributes are the JSON object of the payload's "exts".
 */
public class AgooPushApiOutData extends PushApiOutData {
    private final Map<String, String> attrs = new HashMap<>();

    @Override
    public void parseAttrs() {
        attrs.clear();
        if (TextUtils.isEmpty(customAttrs)) {
            return;
        }
        JSONObject object = JSON.parseObject(customAttrs);
        for (String key : object.keySet()) {
            attrs.put(key, object.getString(key));
        }
    }

    public String getAttr(String key) {
        return attrs.get(key);
    }
}
