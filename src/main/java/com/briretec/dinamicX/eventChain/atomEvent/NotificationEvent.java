/*
 * Broadcasts a named notification with an optional JSON content payload to both notification
 * centers. It then continues the chain with the entity's next array and no outgoing data.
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
import com.briretec.dinamicX.notification.AHDXNotificationCenter;
import com.briretec.dinamicX.notification.AHDXNotificationCenterV2;

public class NotificationEvent implements IAHAtomEvent {

    @Override
    public void handle(@NonNull AhEventContext eventContext, @NonNull AHAtomEventEntity eventEntity, @Nullable JSONObject sourceData, @NonNull IAHAtomEventCallback iahAtomEventCallback) {
        // Only a null params object skips broadcasting; empty params still notify, with a null
        // name and null content.
        if (eventEntity.params != null) {
            String name = eventEntity.params.getString("name");
            JSONObject content = eventEntity.params.getJSONObject("content");
            // Both centers receive the same name and content, and only the V2 center also gets the
            // event context.
            AHDXNotificationCenter.notify(name, content);
            AHDXNotificationCenterV2.notify(eventContext, name, content);
        }

        iahAtomEventCallback.onFinish(null, eventEntity.next);
    }

    public static class Builder implements IAHAtomEventBuilder {

        @Override
        public IAHAtomEvent build() {
            return new NotificationEvent();
        }
    }
}
