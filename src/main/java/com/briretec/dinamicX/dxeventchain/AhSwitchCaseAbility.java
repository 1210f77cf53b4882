/*
 * Routes an event chain to a named branch. It inverts caseMap so each string value points back to
 * its key, looks up caseValue in that inverted map, and fires the callback under the matching key
 * or under "default". Any extParams value is wrapped into the result handed to the chosen branch.
 * The executing result is returned only after the callback has already run.
 */
package com.briretec.dinamicX.dxeventchain;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityExecutingResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;

import java.util.HashMap;
import java.util.Map;

public class AhSwitchCaseAbility extends AKBaseAbility
{
    public  static final long AHSWITCHCASE = 9021354610242012867L;

    /**
     * Param names read from the ability data; "default" doubles as the branch name used when no
     * case matches.
     */
    public static final String SWITCH_CASE_SYNTAX_KEY = "caseMap";
    public static final String INPUT_VALUE_KEY = "caseValue";
    public static final String DEFAULT_CALL_BACK_KEY = "default";
    public static final String EXT_PARAMS_KEY = "extParams";

    @Override
    public AKAbilityExecuteResult onExecuteWithData(
        AKBaseAbilityData abilityData, AKAbilityRuntimeContext abilityRuntimeContext, AKIAbilityCallback akIAbilityCallback)
    {
        // With no params, no branch is called at all, unlike every later path, each of which fires
        // exactly one callback.
        if(abilityData == null || abilityData.getParams() == null || abilityData.getParams().size() <= 0) {
            return new AKAbilityFinishedResult();
        }

        Object extParamsValue = abilityData.get(EXT_PARAMS_KEY);
        // Created even when extParams is absent, so each branch receives a non-null, possibly
        // empty, JSON object.
        JSONObject extParamsObj = new JSONObject();
        if(extParamsValue != null) {
            extParamsObj.put(EXT_PARAMS_KEY, extParamsValue);
        }
        String inputCaseValue = abilityData.getString(INPUT_VALUE_KEY);
        JSONObject caseJsonObj = abilityData.getJSONObject(SWITCH_CASE_SYNTAX_KEY);
        if (caseJsonObj != null && caseJsonObj.getInnerMap() != null) {
            Map<String, Object> map = caseJsonObj.getInnerMap();
            Map<String, String> resultMap = new HashMap<>();
            // Non-string values are skipped. The map is inverted from value to key, so if two keys
            // share a value, the one iterated last wins. For example, {"a":"1","b":"2"} becomes
            // {"1":"a","2":"b"}, and caseValue "2" selects branch "b".
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() instanceof String) {
                    String key = entry.getKey();
                    String value = (String) entry.getValue();
                    resultMap.put(value, key);
                }
            }
            String callBackKey = resultMap.get(inputCaseValue);
            // No match, including a null caseValue or an empty key name, falls back to the default
            // branch.
            if (TextUtils.isEmpty(callBackKey)) {
                callBackKey = DEFAULT_CALL_BACK_KEY;
                akIAbilityCallback.callback(callBackKey, new AKAbilityFinishedResult(extParamsObj));
            } else {
                akIAbilityCallback.callback(callBackKey, new AKAbilityFinishedResult(extParamsObj));
            }
        } else {
            akIAbilityCallback.callback(DEFAULT_CALL_BACK_KEY, new AKAbilityFinishedResult(extParamsObj));
        }
        return new AKAbilityExecutingResult();
    }

    public static class Builder implements AKIBuilderAbility
    {

        @Override
        public AhSwitchCaseAbility build(Object o)
        {
            return new AhSwitchCaseAbility();
        }
    }
}
