// Stand-in for AbilityKit's ability parameters (outside SDK): the params object of one chain node.
package com.taobao.android.abilitykit;

import com.alibaba.fastjson.JSONObject;

public class AKBaseAbilityData {
    private final JSONObject params;

    public AKBaseAbilityData(JSONObject params) {
        this.params = params;
    }

    public JSONObject getParams() {
        return params;
    }

    public Object get(String key) {
        return params == null ? null : params.get(key);
    }

    public String getString(String key) {
        return params == null ? null : params.getString(key);
    }

    public JSONObject getJSONObject(String key) {
        return params == null ? null : params.getJSONObject(key);
    }
}
