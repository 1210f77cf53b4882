/*
 * An event-chain ability that sends a remote API request through AhMtopBusiness and reports the
 * reply on the callback. It copies api, version, useAuth and the data object from the parameters
 * into a DianApiInData. It then registers a listener, starts the request and returns an executing
 * result. On success the callback gets onSuccess with the JSON reply, or an empty object if the
 * reply is not a JSONObject. On error it gets onError with fields taken from the MtopResponse, and
 * both listener paths destroy the RemoteBusiness after calling back.
 */
package com.briretec.dinamicX.dxeventchain;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityExecutingResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

public class AhMtopAbility extends AKBaseAbility {

    public static final String ERROR_RESULT = "onError";
    public static final String SUCCESS_RESULT = "onSuccess";

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, AKAbilityRuntimeContext context,
                                                    final AKIAbilityCallback akiAbilityCallback) {
        // With no parameters, no request is sent and neither onSuccess nor onError ever fires.
        if (data.getParams() == null || data.getParams().size() <= 0) {
            return new AKAbilityFinishedResult();
        }
        DianApiInData inData = new DianApiInData();

        inData.setAPI_NAME(data.getString("api"));
        inData.setVERSION(data.getString("version"));
        String useAuth = data.getString("useAuth");
        // useAuth applies only when it is present and non-empty, parsed with false as the
        // fallback. Otherwise setNEED_ECODE is not called.
        if (useAuth != null && useAuth.length() > 0) {
            inData.setNEED_ECODE(DXDataUtils.safeParseBoolean(useAuth, false));
        }
        if (data.get("data") != null) {  // 只支持Json对象
            JSONObject requestData = data.getJSONObject("data");
            if (requestData != null) {
                // Each value is stringified with String.valueOf, so {"page":2} adds the parameter
                // page = "2", and a nested object becomes its JSON text.
                for (Map.Entry<String, Object> entry : requestData.entrySet()) {
                    inData.addDataParam(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        AhMtopBusiness business = new AhMtopBusiness();
        business.setRemoteBusinessRequestListener(new IRemoteBusinessRequestListener() {
            @Override
            public void onSuccess(RemoteBusiness remoteBusiness, Object context,
                                  int what, Object data) {
                // Any reply that is not a JSONObject, including null, is replaced by an empty
                // object, so the success payload is never null.
                if (data instanceof JSONObject) {
                    akiAbilityCallback.callback(SUCCESS_RESULT, new AKAbilityFinishedResult((JSONObject) data));
                } else {
                    akiAbilityCallback.callback(SUCCESS_RESULT, new AKAbilityFinishedResult(new JSONObject()));
                }

                // destroy runs after the callback, so the chain is notified before the business
                // object is torn down.
                remoteBusiness.destroy();
            }

            @Override
            public void onError(RemoteBusiness remoteBusiness, Object context,
                                int what, MtopResponse errorResponse) {
                akiAbilityCallback.callback(ERROR_RESULT,
                        new AKAbilityFinishedResult(produceErrorResponseJson(errorResponse)));
                remoteBusiness.destroy();
            }
        });
        // JSONObject.class is the reply type requested, which the instanceof check in onSuccess
        // relies on.
        business.startRequest(inData, JSONObject.class, 1);
        return new AKAbilityExecutingResult();
    }

    public static class Builder implements AKIBuilderAbility {

        @Override
        public AhMtopAbility build(Object flag) {
            return new AhMtopAbility();
        }
    }

    /**
     * Builds the onError payload. A null response gives an empty object; otherwise httpRespo,
     * mappingCode, msg, code and apiName hold the response code, mapping code, return message,
     * return code and API name.
     */
    private JSONObject produceErrorResponseJson(MtopResponse response) {
        JSONObject errorResponseJson = new JSONObject();
        if (response != null) {
            errorResponseJson.put("httpRespo", response.getResponseCode());
            errorResponseJson.put("mappingCode", response.getMappingCode());
            errorResponseJson.put("msg", response.getRetMsg());
            errorResponseJson.put("code", response.getRetCode());
            errorResponseJson.put("apiName", response.getApi());
        }
        return errorResponseJson;
    }

    public final static long AHMTOP = 8837277265380655L;
}
