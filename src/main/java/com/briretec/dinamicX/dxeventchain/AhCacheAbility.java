/*
 * An event-chain ability that updates or removes an entry in AHDXMemoryCache, keyed by a group
 * name and a key name. The operation parameter picks the action, and the content object supplies
 * groupName, keyName and value. It completes at once and returns a finished result for any input,
 * so an unknown operation or missing content does nothing.
 */
package com.briretec.dinamicX.dxeventchain;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.cache.AHDXMemoryCache;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;

public class AhCacheAbility extends AKBaseAbility {

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, AKAbilityRuntimeContext context, AKIAbilityCallback callback) {

        if (data.getParams() != null) {
            String operation = data.getString("operation");
            JSONObject content = data.getJSONObject("content");
            if (content != null) {
                String groupName = content.getString("groupName");
                String keyName = content.getString("keyName");
                String value = content.getString("value");
                // Only "update" and "remove" act. value is read in both cases but is passed on
                // only for update.
                if ("update".equals(operation)) {
                    AHDXMemoryCache.update(groupName, keyName, value);
                } else if ("remove".equals(operation)) {
                    AHDXMemoryCache.remove(groupName, keyName);
                }
            }
        }
        return new AKAbilityFinishedResult();
    }

    public static class Builder implements AKIBuilderAbility {

        @Override
        public AhCacheAbility build(Object flag) {
            return new AhCacheAbility();
        }
    }

    public final static long AHCACHE = 4655226678021271716L;
}
