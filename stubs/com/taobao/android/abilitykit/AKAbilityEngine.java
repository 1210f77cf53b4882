// Stand-in for AbilityKit's ability engine (outside SDK): abilities registered by id, run on request.
package com.taobao.android.abilitykit;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AKAbilityEngine {
    private static final Map<String, AKIBuilderAbility> sGlobalBuilders = new HashMap<>();
    private final Map<String, AKIBuilderAbility> builders = new HashMap<>();

    public static void init(AKAbilityGlobalInitConfig config) {
        sGlobalBuilders.putAll(config.globalAbilities);
    }

    public void registerAbility(String abilityId, AKIBuilderAbility builder) {
        builders.put(abilityId, builder);
    }

    public AKAbilityExecuteResult executeAbility(String abilityId, JSONObject params, AKAbilityRuntimeContext context, AKIAbilityCallback callback) {
        AKIBuilderAbility builder = builders.containsKey(abilityId) ? builders.get(abilityId) : sGlobalBuilders.get(abilityId);
        if (builder == null) {
            return new AKAbilityErrorResult(new AKAbilityError(404, "ability not registered: " + abilityId), true);
        }
        return builder.build(null).execute(new AKBaseAbilityData(params), context, callback);
    }
}
