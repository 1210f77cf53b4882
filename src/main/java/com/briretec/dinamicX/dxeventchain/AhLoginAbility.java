/*
 * An event-chain ability that starts a login through AHDxLoginUtil. It reports the outcome on the
 * callback as the onSuccess or onError branch. It returns a finished result right after starting
 * the login, and the branch fires whenever the login listener is called. Without an Android
 * context it reports onError at once and starts no login.
 */
package com.briretec.dinamicX.dxeventchain;

import android.content.Context;

import com.briretec.dinamicX.api.login.IAHDxLoginCallback;
import com.briretec.dinamicX.utils.AHDxLoginUtil;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;

public class AhLoginAbility extends AKBaseAbility {

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, AKAbilityRuntimeContext context,
                                                    AKIAbilityCallback akiAbilityCallback) {

        Context androidContext = context.getContext();
        if (androidContext == null) {
            // The error branch fires before the method returns, so a chain that waits on onError
            // still continues when no context exists.
            akiAbilityCallback.callback("onError", new AKAbilityFinishedResult());
            return new AKAbilityFinishedResult();
        }
        // The anonymous listener maps each login result to exactly one callback branch, and both
        // branches carry an empty finished result.
        AHDxLoginUtil.login(androidContext, new IAHDxLoginCallback() {
            @Override
            public void onLoginSuccess() {
                akiAbilityCallback.callback("onSuccess", new AKAbilityFinishedResult());
            }

            @Override
            public void onLoginFailure() {
                akiAbilityCallback.callback("onError", new AKAbilityFinishedResult());
            }
        });

        return new AKAbilityFinishedResult();
    }

    public static class Builder implements AKIBuilderAbility {

        @Override
        public AhLoginAbility build(Object flag) {
            return new AhLoginAbility();
        }
    }

    public final static long AHLOGIN = 4655231773539637833L;
}
