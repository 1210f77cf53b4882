/*
 * Writes one string key/value pair through AHDxSPUtil from the entity's params, then continues the
 * chain with the entity's next array and no outgoing data.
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
import com.briretec.dinamicX.utils.AHDxSPUtil;

public class KVStorageAtomEvent implements IAHAtomEvent {

    @Override
    public void handle(@NonNull AhEventContext eventContext, @NonNull AHAtomEventEntity eventEntity, @Nullable JSONObject sourceData, @NonNull IAHAtomEventCallback iahAtomEventCallback) {
        // Missing or empty params skip the write but still let the chain proceed.
        if (eventEntity.params == null || eventEntity.params.size() <= 0) {
            iahAtomEventCallback.onFinish(null, eventEntity.next);
            return;
        }

        String key = eventEntity.params.getString("key");
        String value = eventEntity.params.getString("value");

        // A null key skips the write, while a null value is still passed through to
        // putStringValue.
        if (key != null) {
            AHDxSPUtil.putStringValue(key, value);
        }

        // Reached whether or not a write happened.
        iahAtomEventCallback.onFinish(null, eventEntity.next);
    }

    public static class Builder implements IAHAtomEventBuilder {
        @Override
        public IAHAtomEvent build() {
            return new KVStorageAtomEvent();
        }
    }
}
