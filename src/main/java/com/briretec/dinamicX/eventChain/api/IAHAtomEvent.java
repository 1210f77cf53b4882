/*
 * Contract for one event-chain step: handle acts on the entity's params, then reports outgoing
 * data and the next-step array through the given callback.
 */
package com.briretec.dinamicX.eventChain.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.event.AhEventContext;
import com.briretec.dinamicX.eventChain.AHAtomEventEntity;

public interface IAHAtomEvent {
    void handle(@NonNull AhEventContext eventContext,
                @NonNull AHAtomEventEntity eventEntity,
                @Nullable JSONObject sourceData,
                @NonNull IAHAtomEventCallback iahAtomEventCallback);
}
