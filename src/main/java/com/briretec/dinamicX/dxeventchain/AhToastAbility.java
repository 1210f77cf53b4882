/*
 * Event-chain ability that shows a toast built from the msg and duration params; its Builder is
 * registered by DxEventChainUtils under AHTOAST.
 */
package com.briretec.dinamicX.dxeventchain;

import com.briretec.dinamicX.utils.AHDxToastUtil;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;

public class AhToastAbility extends AKBaseAbility
{
    /**
     * Same numeric value as DXAhToastEventHandler.DX_EVENT_AHTOAST, so the ability and the event
     * handler share one id.
     */
    public static final long AHTOAST = 4655236275558302043L;

    @Override
    public AKAbilityExecuteResult onExecuteWithData(
        AKBaseAbilityData abilityData, AKAbilityRuntimeContext abilityRuntimeContext, AKIAbilityCallback akIAbilityCallback)
    {
        // The toast is shown only when a callback object is supplied, though the callback is never
        // invoked; either way the result is finished.
        if(abilityData != null && akIAbilityCallback != null)
        {
            String msg = abilityData.getString("msg");
            String duration = abilityData.getString("duration");
            // 0 is the fallback passed to safeParseInt for the duration text.
            AHDxToastUtil.show(msg, DXDataUtils.safeParseInt(duration, 0));
        }
        return new AKAbilityFinishedResult();
    }

    public static class Builder implements AKIBuilderAbility
    {
        @Override
        public AhToastAbility build(Object o)
        {
            return new AhToastAbility();
        }
    }
}
