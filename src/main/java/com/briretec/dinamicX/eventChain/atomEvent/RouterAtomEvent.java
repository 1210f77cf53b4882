/*
 * Opens a page through DXRouterUtil using a url, a needLogin flag and a string data map read from
 * the entity's params. It then continues the chain with the entity's next array and no outgoing
 * data.
 */
package com.briretec.dinamicX.eventChain.atomEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.event.AhEventContext;
import com.briretec.dinamicX.eventChain.AHAtomEventEntity;
import com.briretec.dinamicX.eventChain.api.IAHAtomEvent;
import com.briretec.dinamicX.eventChain.api.IAHAtomEventBuilder;
import com.briretec.dinamicX.eventChain.api.IAHAtomEventCallback;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.DXRouterUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RouterAtomEvent implements IAHAtomEvent {

    @Override
    public void handle(@NonNull AhEventContext eventContext,
                       @NonNull AHAtomEventEntity eventEntity,
                       @Nullable JSONObject sourceData,
                       @NonNull IAHAtomEventCallback iahAtomEventCallback) {
        // Missing or empty params open nothing, and the chain just moves on.
        if (eventEntity.params == null || eventEntity.params.size() <= 0) {
            iahAtomEventCallback.onFinish(null, eventEntity.next);
            return;
        }

        String url = eventEntity.params.getString("url");
        String needLogin = eventEntity.params.getString("needLogin");
        // needLogin arrives as a string and false is the parse fallback, so a missing value gives
        // false.
        boolean needLoginWithBoolean = DXDataUtils.safeParseBoolean(needLogin, false);
        // Each data value is converted with String.valueOf, e.g. {"id":7,"tab":"a"} gives id ->
        // "7" and tab -> "a"; an absent data key leaves the map empty.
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

        // url is passed as read, including null when the key is absent.
        DXRouterUtil.openUrl(url, needLoginWithBoolean, dataMap);

        // Called right after openUrl returns, and carries nothing from the navigation.
        iahAtomEventCallback.onFinish(null, eventEntity.next);
    }

    public static class Builder implements IAHAtomEventBuilder {
        @Override
        public IAHAtomEvent build() {
            return new RouterAtomEvent();
        }
    }
}
