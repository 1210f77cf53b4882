/*
 * An event-chain ability that navigates to a URL through DXRouterUtil. It reads url, a needLogin
 * flag and an optional data object whose entries become a string map. It passes the login flag to
 * openUrl only when login is needed. With no parameters it returns an error result with code 10015
 * and does not navigate.
 */
package com.briretec.dinamicX.dxeventchain;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.utils.DXRouterUtil;
import com.taobao.android.abilitykit.AKAbilityError;
import com.taobao.android.abilitykit.AKAbilityErrorResult;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;

import java.util.HashMap;
import java.util.Map;

public class AhOpenUrlAbility extends AKBaseAbility {

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, AKAbilityRuntimeContext context,
                                                    AKIAbilityCallback akiAbilityCallback) {
        if (data.getParams() == null || data.getParams().size() <= 0) {
            // Empty parameters are the one case reported as an error; a missing url still goes on
            // to openUrl below.
            return new AKAbilityErrorResult(
                    new AKAbilityError(
                            10015,
                            "参数为空"
                    )
                    , true
            );
        }
        String url = data.getString("url");
        String needLoginStr = data.getString("needLogin");
        boolean needLogin = false;
        // Only the exact strings "1" and "true" turn needLogin on; "TRUE", "yes" or a missing
        // value leave it false.
        if (!TextUtils.isEmpty(needLoginStr) && ("1".equals(needLoginStr) || "true".equals(needLoginStr))) {
            needLogin = true;
        }
        Map<String, String> dataMap = new HashMap<>();
        if (data.getString("data") != null) {  // 只支持Json对象
            JSONObject requestData = data.getJSONObject("data");
            if (requestData != null) {
                // Each value is stringified, so {"id":5} gives the map entry id = "5". The map
                // stays empty when there is no data object.
                for (Map.Entry<String, Object> entry : requestData.entrySet()) {
                    dataMap.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        // The two-argument overload is used when login is not needed, so the login flag is never
        // passed as false.
        if (needLogin) {
            DXRouterUtil.openUrl(url, needLogin, dataMap);
        } else {
            DXRouterUtil.openUrl(url, dataMap);
        }
        return new AKAbilityFinishedResult();
    }

    public static class Builder implements AKIBuilderAbility {

        @Override
        public AhOpenUrlAbility build(Object flag) {
            return new AhOpenUrlAbility();
        }
    }

    public final static long AHOPENURL = -3646652213349751145L;
}
