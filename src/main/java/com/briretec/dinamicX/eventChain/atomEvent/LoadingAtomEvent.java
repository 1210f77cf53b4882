/*
 * Shows or closes a loading dialog via AHDxLoadingDialogUtil according to the operate param, then
 * continues the chain with the entity's next array and no outgoing data.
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
import com.briretec.dinamicX.utils.AHDxLoadingDialogUtil;

public class LoadingAtomEvent implements IAHAtomEvent {

    @Override
    public void handle(@NonNull AhEventContext eventContext, @NonNull AHAtomEventEntity eventEntity, @Nullable JSONObject sourceData, @NonNull IAHAtomEventCallback iahAtomEventCallback) {
        // With no params the dialog state is left alone and the chain moves on.
        if (eventEntity.params == null || eventEntity.params.size() <= 0) {
            iahAtomEventCallback.onFinish(null, eventEntity.next);
            return;
        }
        String operate = eventEntity.params.getString("operate");

        // Only show and close are recognised; any other value, or a null operate, does nothing to
        // the dialog.
        if (operate != null) {
            // show passes the event's Android context, while dismiss takes no argument.
            if (operate.equals("show")) {
                // 显示loading
                AHDxLoadingDialogUtil.show(eventContext.getContext());
            } else if (operate.equals("close")) {
                // 隐藏loading
                AHDxLoadingDialogUtil.dismiss();
            }
        }

        iahAtomEventCallback.onFinish(null, eventEntity.next);
    }

    public static class Builder implements IAHAtomEventBuilder {
        @Override
        public IAHAtomEvent build() {
            return new LoadingAtomEvent();
        }
    }
}
