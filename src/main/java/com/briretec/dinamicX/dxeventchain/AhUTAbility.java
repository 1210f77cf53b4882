/*
 * Event-chain ability that sends user-tracking events. It merges entries from an autoUt string,
 * parsed by DXDataUtils.paramsToMap, and from a data JSON object into one string map. That map is
 * then sent as a click, as an exposure bound to the root view, or as a custom exposure, depending
 * on utType. It needs a DXUIAbilityRuntimeContext to reach the root view and its runtime context.
 */
package com.briretec.dinamicX.dxeventchain;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.DXUserTrackUtil;
import com.briretec.dinamicX.utils.JsonUtils;
import com.taobao.android.abilitykit.AKAbilityError;
import com.taobao.android.abilitykit.AKAbilityErrorResult;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;
import com.taobao.android.dinamicx.eventchain.DXUIAbilityRuntimeContext;

import java.util.HashMap;
import java.util.Map;

public class AhUTAbility extends AKBaseAbility
{
    public static final long AHUT = 32698462422L;


    @Override
    public AKAbilityExecuteResult onExecuteWithData(
        AKBaseAbilityData abilityData, AKAbilityRuntimeContext abilityRuntimeContext, AKIAbilityCallback akIAbilityCallback)
    {
        // Empty params give an error result with code 10015, created with false where
        // AhStorageAbility passes true.
        if (abilityData.getParams() == null || abilityData.getParams().size() <= 0)
        {
            return new AKAbilityErrorResult(new AKAbilityError(10015, "参数为空"), false);
        }

        // Any other runtime context type finishes quietly, with nothing tracked.
        if (!(abilityRuntimeContext instanceof DXUIAbilityRuntimeContext))
        {
            return new AKAbilityFinishedResult();
        }

        DXUIAbilityRuntimeContext dxuiAbilityRuntimeContext = ((DXUIAbilityRuntimeContext)abilityRuntimeContext);
        String utType = abilityData.getString("utType");
        Map<String, String> params = new HashMap<>();

        // autoUt is read straight from the raw params map with an empty-string default, so a
        // missing key skips the parse.
        String autoUtString = JsonUtils.safeGetValue(abilityData.getParams(), "autoUt", "");
        if (!TextUtils.isEmpty(autoUtString))
        {
            Map<String, String> autoUtMap = DXDataUtils.paramsToMap(autoUtString);
            if (autoUtMap != null && autoUtMap.size() > 0)
            {
                params.putAll(autoUtMap);
            }
        }

        // data entries are added after autoUt entries, so a key present in both keeps the data
        // value. Each value goes through String.valueOf, so a null value becomes the text "null".
        if (abilityData.get("data") != null)
        {
            JSONObject dataJson = abilityData.getJSONObject("data");
            if (dataJson != null)
            {
                for (Map.Entry<String, Object> entry : dataJson.entrySet())
                {
                    params.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }

        // An unknown or null utType matches no branch, and the ability still finishes normally
        // without a tracking call.
        if ("clk".equals(utType))
        {
            // The click path passes the params and the root view's runtime context to
            // updateClickAbTrack before viewClicked sends them.
            DXUserTrackUtil.updateClickAbTrack(params, dxuiAbilityRuntimeContext.getDXRootViewRuntimeContext());
            DXUserTrackUtil.viewClicked(params);
        }
        else if ("expose".equals(utType))
        {
            DXUserTrackUtil.viewExposureBind(dxuiAbilityRuntimeContext.getDXRootView(), params);
        }
        else if ("exposeCustom".equals(utType))
        {
            DXUserTrackUtil.viewExposuredCustom(params);
        }

        return new AKAbilityFinishedResult();
    }

    public static class Builder implements AKIBuilderAbility
    {

        @Override
        public AhUTAbility build(Object o)
        {
            return new AhUTAbility();
        }
    }
}
