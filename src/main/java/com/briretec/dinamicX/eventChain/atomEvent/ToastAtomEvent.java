/*
 * Shows a toast with the msg text and a duration parsed from the entity's params, then continues
 * the chain with the entity's next array and no outgoing data.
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
import com.briretec.dinamicX.utils.AHDxToastUtil;
import com.briretec.dinamicX.utils.DXDataUtils;

public class ToastAtomEvent implements IAHAtomEvent {

    private static final String UT_EXPOSE = "expose";
    private static final String UT_CLK = "clk";

    @Override
    public void handle(@NonNull AhEventContext eventContext, @NonNull AHAtomEventEntity eventEntity, @Nullable JSONObject sourceData, @NonNull IAHAtomEventCallback iahAtomEventCallback) {
        // Missing or empty params show nothing and only continue the chain.
        if (eventEntity.params == null || eventEntity.params.size() <= 0) {
            iahAtomEventCallback.onFinish(null, eventEntity.next);
            return;
        }

        // msg may be null when the key is absent, and it is still handed to the toast util.
        String msg = eventEntity.params.getString("msg");
        String durationStr = eventEntity.params.getString("duration");
        // duration arrives as a string, so "2000" gives 2000, and 0 is the fallback passed in for
        // a missing or unparseable value.
        int durationLong = DXDataUtils.safeParseInt(durationStr, 0);

        // 显示toast
        AHDxToastUtil.show(msg, durationLong);

        iahAtomEventCallback.onFinish(null, eventEntity.next);
    }

    public static class Builder implements IAHAtomEventBuilder {
        @Override
        public IAHAtomEvent build() {
            return new ToastAtomEvent();
        }
    }
}
