// Stand-in for AbilityKit's "finished" result (outside SDK).
package com.taobao.android.abilitykit;

import com.alibaba.fastjson.JSONObject;

public class AKAbilityFinishedResult extends AKAbilityExecuteResult {
    public AKAbilityFinishedResult() {
        this(null);
    }

    public AKAbilityFinishedResult(JSONObject result) {
        super(result);
    }
}
