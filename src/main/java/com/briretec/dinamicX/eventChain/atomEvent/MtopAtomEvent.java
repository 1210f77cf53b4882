/*
 * Builds an IMtop.RequestData from the entity's params and sends it through DXMtopUtil. onFinish
 * is called with the entity's next array right after the request starts, and again from the
 * request callback. On success the response data becomes sourceData for the onSuccess array; on
 * error, null data goes to the onError array.
 */
package com.briretec.dinamicX.eventChain.atomEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.api.mtop.IMtop;
import com.briretec.dinamicX.api.mtop.IMtopCallback;
import com.briretec.dinamicX.event.AhEventContext;
import com.briretec.dinamicX.eventChain.AHAtomEventEntity;
import com.briretec.dinamicX.eventChain.api.IAHAtomEvent;
import com.briretec.dinamicX.eventChain.api.IAHAtomEventBuilder;
import com.briretec.dinamicX.eventChain.api.IAHAtomEventCallback;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.DXMtopUtil;
import com.briretec.dinamicX.utils.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MtopAtomEvent implements IAHAtomEvent {

    @Override
    public void handle(@NonNull AhEventContext eventContext,
                       @NonNull AHAtomEventEntity eventEntity,
                       @Nullable JSONObject sourceData,
                       @NonNull IAHAtomEventCallback iahAtomEventCallback) {
        // Missing or empty params send no request and only continue with next.
        if (eventEntity.params == null || eventEntity.params.size() <= 0) {
            iahAtomEventCallback.onFinish(null, eventEntity.next);
            return;
        }

        IMtop.RequestData item = new IMtop.RequestData();

        item.api = eventEntity.params.getString("api");
        item.version = eventEntity.params.getString("version");
        String needAuth = eventEntity.params.getString("useAuth");
        // needEcode is set only when useAuth is a non-empty string, with false as the parse
        // fallback; otherwise the RequestData default stays.
        if (needAuth != null && needAuth.length() > 0) {
            item.needEcode = DXDataUtils.safeParseBoolean(needAuth, false);
        }
        // Every data value is turned into text with String.valueOf, so {"page":2} becomes page ->
        // "2", and a JSON null becomes the text null.
        HashMap<String, String> dataMap = new HashMap<>();
        if (eventEntity.params.containsKey("data")) {
            JSONObject data = eventEntity.params.getJSONObject("data");
            if (data != null) {
                Iterator<Map.Entry<String, Object>> iterator = data.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    dataMap.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        // An empty map is set even when data is absent.
        item.inDatas = dataMap;

        DXMtopUtil.startRequest(item, new IMtopCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The response data is forwarded as sourceData so the success steps can read it.
                JSONObject callback = eventEntity.callback;
                iahAtomEventCallback.onFinish(data, callback == null ? null : JsonUtils.safeGetJsonArray(callback, "onSuccess"));
            }

            @Override
            public void onError(String errorMsg) {
                JSONObject callback = eventEntity.callback;
                iahAtomEventCallback.onFinish(null, callback == null ? null : JsonUtils.safeGetJsonArray(callback, "onError"));
            }
        });

        // Executes before the response arrives.
        iahAtomEventCallback.onFinish(null, eventEntity.next);
    }


    public static class Builder implements IAHAtomEventBuilder {
        @Override
        public IAHAtomEvent build() {
            return new MtopAtomEvent();
        }
    }
}
