/*
 * An event-chain ability that broadcasts a named notification with a JSON payload through both
 * AHDXNotificationCenter and AHDXNotificationCenterV2. The V2 call also receives an AhEventContext
 * built from the Android context, the DX root view and that view's runtime context. It acts only
 * when the runtime context is a DXUIAbilityRuntimeContext and at least one parameter is present.
 * It returns a finished result in every case.
 */
package com.briretec.dinamicX.dxeventchain;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.event.AhEventContext;
import com.briretec.dinamicX.notification.AHDXNotificationCenter;
import com.briretec.dinamicX.notification.AHDXNotificationCenterV2;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;
import com.taobao.android.dinamicx.eventchain.DXUIAbilityRuntimeContext;

public class AhNotificationAbility extends AKBaseAbility {

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, AKAbilityRuntimeContext context,
                                                    AKIAbilityCallback akiAbilityCallback) {
        Context androidContext = context.getContext();
        // Only this context type supplies the DX root view and the runtime context that the V2
        // event context needs.
        if (context instanceof DXUIAbilityRuntimeContext) {
            DXUIAbilityRuntimeContext aahContext = (DXUIAbilityRuntimeContext) context;
            if (data.getParams() != null && data.getParams().size() > 0) {
                String name = data.getString("name");
                JSONObject content = data.getJSONObject("content");
                // The plain center is notified first, then V2, each with the same name and content
                // as read, with no null checks.
                AHDXNotificationCenter.notify(name,content);
                AhEventContext AhEventContext = new AhEventContext();
                AhEventContext.setContext(androidContext);
                AhEventContext.setRenderView(aahContext.getDXRootView());
                AhEventContext.setDxRuntimeContext(aahContext.getDXRootViewRuntimeContext());
                AHDXNotificationCenterV2.notify(AhEventContext,name,content);
            }
        }

        return new AKAbilityFinishedResult();
    }

    public static class Builder implements AKIBuilderAbility {

        @Override
        public AhNotificationAbility build(Object flag) {
            return new AhNotificationAbility();
        }
    }

    public final static long AHNOTIFICATION = 5706467858711278270L;
}
