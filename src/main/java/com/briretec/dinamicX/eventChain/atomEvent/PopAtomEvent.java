/*
 * Closes the current screen by finishing the event's context when it is an Activity, then
 * continues the chain with the entity's next array and no outgoing data.
 */
package com.briretec.dinamicX.eventChain.atomEvent;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.event.AhEventContext;
import com.briretec.dinamicX.eventChain.AHAtomEventEntity;
import com.briretec.dinamicX.eventChain.api.IAHAtomEvent;
import com.briretec.dinamicX.eventChain.api.IAHAtomEventBuilder;
import com.briretec.dinamicX.eventChain.api.IAHAtomEventCallback;

public class PopAtomEvent implements IAHAtomEvent {

    @Override
    public void handle(@NonNull AhEventContext eventContext, @NonNull AHAtomEventEntity eventEntity, @Nullable JSONObject sourceData, @NonNull IAHAtomEventCallback iahAtomEventCallback) {
        // A null context, or a non-Activity context such as an application context, is left as it
        // is, and the chain still proceeds.
        if (eventContext.getContext() != null && eventContext.getContext() instanceof Activity) {
            ((Activity) eventContext.getContext()).finish();
        }

        iahAtomEventCallback.onFinish(null, eventEntity.next);
    }

    public static class Builder implements IAHAtomEventBuilder {
        @Override
        public IAHAtomEvent build() {
            return new PopAtomEvent();
        }
    }
}
