/*
 * An event-chain ability that shows or closes the shared loading dialog through
 * AHDxLoadingDialogUtil. The operate parameter picks the action: "show" displays the dialog on the
 * current Activity and "close" dismisses it. It returns a finished result in every case, so any
 * other operate value, or a non-Activity context, does nothing.
 */
package com.briretec.dinamicX.dxeventchain;

import android.app.Activity;
import android.content.Context;

import com.briretec.dinamicX.utils.AHDxLoadingDialogUtil;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;

public class AhLoadingAbility extends AKBaseAbility {

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, AKAbilityRuntimeContext context,
                                                    AKIAbilityCallback callback) {
        Context androidContext = context.getContext();
        // The Activity check also applies to close, so a chain running in a non-Activity context
        // cannot dismiss the dialog either.
        if (androidContext instanceof Activity) {
            String operate = data.getString("operate");
            if (operate != null) {
                if (operate.equals("show")) {
                    AHDxLoadingDialogUtil.show(androidContext);
                } else if (operate.equals("close")) {
                    AHDxLoadingDialogUtil.dismiss();
                }
            }
        }

        return new AKAbilityFinishedResult();
    }

    public static class Builder implements AKIBuilderAbility {

        @Override
        public AhLoadingAbility build(Object flag) {
            return new AhLoadingAbility();
        }
    }

    public final static long AHLOADING = -3653531802082330736L;
}
