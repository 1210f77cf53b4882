/*
 * An event-chain ability that finishes the Activity hosting the chain. It ignores all parameters
 * and does nothing when the runtime context is not an Activity. Either way it returns a finished
 * result.
 */
package com.briretec.dinamicX.dxeventchain;

import android.app.Activity;
import android.content.Context;

import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;

public class AhPopAbility extends AKBaseAbility {

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData akBaseAbilityData, AKAbilityRuntimeContext context,
                                                    AKIAbilityCallback akiAbilityCallback) {
        Context androidContext = context.getContext();
        if (androidContext instanceof Activity) {
            Activity nav = (Activity) androidContext;
            // finish asks the system to close the Activity; it does not tear it down before this
            // method returns.
            nav.finish();
        }
        return new AKAbilityFinishedResult();
    }

    public static class Builder implements AKIBuilderAbility {

        @Override
        public AhPopAbility build(Object flag) {
            return new AhPopAbility();
        }
    }

    public final static long AHPOP = 16885169038749L;
}
