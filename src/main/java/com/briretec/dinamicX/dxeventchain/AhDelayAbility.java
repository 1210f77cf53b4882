/*
 * An event-chain ability that waits for a time and then signals the chain through its callback. It
 * reads delayMs, parsed by DXDataUtils.safeParseLong with 300 as the fallback, and posts a task on
 * the main Looper. It then returns an executing result at once. When the delay ends, the callback
 * receives the onExpired branch with an empty JSON object.
 */
package com.briretec.dinamicX.dxeventchain;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityExecutingResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;

public class AhDelayAbility extends AKBaseAbility {

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, AKAbilityRuntimeContext context,
                                                    AKIAbilityCallback akiAbilityCallback) {
        // With no parameters, the ability finishes immediately and onExpired never fires.
        if (data == null || data.getParams() == null || data.getParams().size() <= 0) {
            return new AKAbilityFinishedResult();
        }
        String value = data.getString("delayMs");
        long delayMs = DXDataUtils.safeParseLong(value, 300L);
        // The task is posted on the main Looper, so onExpired is delivered on the main thread
        // whatever thread ran this method.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                akiAbilityCallback.callback(DELAY_CALL_BACK, new AKAbilityFinishedResult(new JSONObject()));
            }
        }, delayMs);
        // An executing result is returned rather than a finished one, because completion is
        // reported later through the callback.
        return new AKAbilityExecutingResult();
    }

    public static class Builder implements AKIBuilderAbility {

        @Override
        public AhDelayAbility build(Object flag) {
            return new AhDelayAbility();
        }
    }

    public final static long AHDELAY = 4655227249615296831L;

    public static final String DELAY_CALL_BACK = "onExpired";
}
