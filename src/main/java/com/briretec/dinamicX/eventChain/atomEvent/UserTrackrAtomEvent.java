/*
 * Sends a user-tracking event through DXUserTrackUtil, choosing click, bound exposure or custom
 * exposure by the type param. Parameters are merged from an autoUt string and a data object, with
 * data written last. Afterwards the chain continues with the entity's next array and no outgoing
 * data.
 */
package com.briretec.dinamicX.eventChain.atomEvent;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.event.AhEventContext;
import com.briretec.dinamicX.eventChain.AHAtomEventEntity;
import com.briretec.dinamicX.eventChain.api.IAHAtomEvent;
import com.briretec.dinamicX.eventChain.api.IAHAtomEventBuilder;
import com.briretec.dinamicX.eventChain.api.IAHAtomEventCallback;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.DXUserTrackUtil;
import com.briretec.dinamicX.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class UserTrackrAtomEvent implements IAHAtomEvent {

    private static final String KEY_AUTOUT = "autoUt";
    private static final String UT_EXPOSE = "expose";
    private static final String UT_EXPOSE_CUSTOM = "exposeCustom";
    private static final String UT_CLK = "clk";

    @Override
    public void handle(@NonNull AhEventContext eventContext, @NonNull AHAtomEventEntity eventEntity, @Nullable JSONObject sourceData, @NonNull IAHAtomEventCallback iahAtomEventCallback) {
        // Missing or empty params track nothing.
        if(eventEntity.params == null || eventEntity.params.size() <= 0){
            iahAtomEventCallback.onFinish(null,eventEntity.next);
            return;
        }

        String type = eventEntity.params.getString("type");
        HashMap params = new HashMap();

        // autoUt defaults to an empty string, so an absent key skips the parsing step.
        String autoutStr = JsonUtils.safeGetValue(eventEntity.params, KEY_AUTOUT, "");
        if (!TextUtils.isEmpty(autoutStr)) {
            Map<String, String> autoutMap = DXDataUtils.paramsToMap(autoutStr);
            if (autoutMap != null && autoutMap.size() > 0) {
                params.putAll(autoutMap);
            }
        }

        // Data entries are put after the autoUt ones, so if both supply the same key the data
        // value wins. Values are converted with String.valueOf, so {"n":3} gives n -> "3".
        if(eventEntity.params.containsKey("data")){
            JSONObject data = eventEntity.params.getJSONObject("data");
            if (data != null) {
                for (Object item : data.entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    params.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }

        // Click tracking first updates AB tracking with the runtime context, then records the
        // click with the same map.
        if (UT_CLK.equals(type)) {
            DXUserTrackUtil.updateClickAbTrack(params, eventContext.getDxRuntimeContext());
            DXUserTrackUtil.viewClicked(params);
        } else if (UT_EXPOSE.equals(type)) {
            // Bound exposure needs the render view from the event context, while custom exposure
            // uses only the params.
            DXUserTrackUtil.viewExposureBind(eventContext.getRenderView(), params);
        } else if (UT_EXPOSE_CUSTOM.equals(type)) {
            DXUserTrackUtil.viewExposuredCustom(params);
        }

        // Reached for every type, including unrecognised or null ones, which track nothing.
        iahAtomEventCallback.onFinish(null,eventEntity.next);

    }
    public static class Builder implements IAHAtomEventBuilder{
        @Override
        public IAHAtomEvent build() {
            return new UserTrackrAtomEvent();
        }
    }
}
