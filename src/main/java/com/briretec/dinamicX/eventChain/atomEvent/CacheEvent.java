/*
 * Applies an update or a removal to AHDXMemoryCache from the entity's params, then hands the chain
 * the entity's next array with no outgoing data. The operation string picks the action, and the
 * group, key and value come from a nested content object.
 */
package com.briretec.dinamicX.eventChain.atomEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.cache.AHDXMemoryCache;
import com.briretec.dinamicX.event.AhEventContext;
import com.briretec.dinamicX.eventChain.AHAtomEventEntity;
import com.briretec.dinamicX.eventChain.api.IAHAtomEvent;
import com.briretec.dinamicX.eventChain.api.IAHAtomEventBuilder;
import com.briretec.dinamicX.eventChain.api.IAHAtomEventCallback;

public class CacheEvent implements IAHAtomEvent {

    @Override
    public void handle(@NonNull AhEventContext eventContext, @NonNull AHAtomEventEntity eventEntity, @Nullable JSONObject sourceData, @NonNull IAHAtomEventCallback iahAtomEventCallback) {
        if (eventEntity.params != null) {
            String operation = eventEntity.params.getString("operation");
            JSONObject content = eventEntity.params.getJSONObject("content");
            // Without content nothing is cached, but the chain still continues below.
            if (content != null) {
                String groupName = content.getString("groupName");
                String keyName = content.getString("keyName");
                String value = content.getString("value");
                // Only the exact strings update and remove act; any other operation value,
                // including null, leaves the cache untouched.
                if ("update".equals(operation)) {
                    AHDXMemoryCache.update(groupName, keyName, value);
                } else if ("remove".equals(operation)) {
                    AHDXMemoryCache.remove(groupName, keyName);
                }
            }
        }
        iahAtomEventCallback.onFinish(null, eventEntity.next);
    }

    public static class Builder implements IAHAtomEventBuilder {
        @Override
        public IAHAtomEvent build() {
            return new CacheEvent();
        }
    }
}
