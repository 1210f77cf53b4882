/*
 * Starts a login through AHDxLoginUtil with the event's Android context and routes the chain by
 * the outcome. onFinish is called with the entity's next array right after the login starts. It is
 * called again from the login callback, with the onSuccess or onError array taken from the
 * entity's callback object.
 */
package com.briretec.dinamicX.eventChain.atomEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.api.login.IAHDxLoginCallback;
import com.briretec.dinamicX.event.AhEventContext;
import com.briretec.dinamicX.eventChain.AHAtomEventEntity;
import com.briretec.dinamicX.eventChain.api.IAHAtomEvent;
import com.briretec.dinamicX.eventChain.api.IAHAtomEventBuilder;
import com.briretec.dinamicX.eventChain.api.IAHAtomEventCallback;
import com.briretec.dinamicX.utils.AHDxLoginUtil;
import com.briretec.dinamicX.utils.JsonUtils;

public class LoginAtomEvent implements IAHAtomEvent {

    @Override
    public void handle(@NonNull AhEventContext eventContext,
                       @NonNull AHAtomEventEntity eventEntity,
                       @Nullable JSONObject sourceData,
                       @NonNull IAHAtomEventCallback iahAtomEventCallback) {
        // Without a context no login is attempted, and the chain just continues with next.
        if (eventContext.getContext() == null) {
            iahAtomEventCallback.onFinish(null, eventEntity.next);
            return;
        }
        AHDxLoginUtil.login(eventContext.getContext(), new IAHDxLoginCallback() {
            @Override
            public void onLoginSuccess() {
                JSONObject callback = eventEntity.callback;
                // No sourceData is passed on, and a missing callback object gives a null next
                // array.
                iahAtomEventCallback.onFinish(null, callback == null ? null : JsonUtils.safeGetJsonArray(callback, "onSuccess"));
            }

            @Override
            public void onLoginFailure() {
                JSONObject callback = eventEntity.callback;
                iahAtomEventCallback.onFinish(null, callback == null ? null : JsonUtils.safeGetJsonArray(callback, "onError"));
            }
        });
        // Runs immediately after the login is requested, not after it completes.
        iahAtomEventCallback.onFinish(null, eventEntity.next);
    }

    public static class Builder implements IAHAtomEventBuilder {
        @Override
        public IAHAtomEvent build() {
            return new LoginAtomEvent();
        }
    }
}
