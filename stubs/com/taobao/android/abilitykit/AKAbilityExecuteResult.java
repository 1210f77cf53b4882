// Stand-in for AbilityKit's ability result (outside SDK): the result's data.
package com.taobao.android.abilitykit;

import com.alibaba.fastjson.JSONObject;

public class AKAbilityExecuteResult {
    protected final JSONObject result;

    public AKAbilityExecuteResult(JSONObject result) {
        this.result = result;
    }

    public JSONObject getResult() {
        return result;
    }
}
