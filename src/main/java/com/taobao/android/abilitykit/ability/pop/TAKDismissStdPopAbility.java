/*
 * Closes a popup whose id comes from the "popId" entry of the ability params, and passes the
 * optional "result" object along to AKBasePopPresenter.dismissById. When that call reports
 * success, the ability returns a finished result. When it returns false, the ability returns an
 * error result with code 90001. The nested builder returns a new ability instance on every build
 * call.
 */
package com.taobao.android.abilitykit.ability.pop;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.abilitykit.AKAbilityError;
import com.taobao.android.abilitykit.AKAbilityErrorResult;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;
import com.taobao.android.abilitykit.ability.pop.presenter.AKBasePopPresenter;
import com.taobao.android.abilitykit.utils.JsonUtil;

/**
 * dismiss std pop
 */
public class TAKDismissStdPopAbility extends AKBaseAbility {

    private static final int ABILITY_ERROR_DISMISS_POP = 90001;
    public static final String DISMISS_STD_POP_KEY = "-5054721624037696157";

    @NonNull
    @Override
    public AKAbilityExecuteResult onExecuteWithData(@Nullable AKBaseAbilityData data, @NonNull AKAbilityRuntimeContext abilityRuntimeContext, @Nullable AKIAbilityCallback callback) {
        // Missing data yields null params, and popId then falls back to null before the presenter
        // lookup.
        JSONObject params = data != null ? data.getParams() : null;
        String popId = JsonUtil.getString(params,"popId",null);

        // "result" is read from the ability data itself, not from its params.
        JSONObject jsonObject = data != null ? data.getJSONObject("result") : null;

        if (AKBasePopPresenter.dismissById(abilityRuntimeContext, popId, jsonObject)) {
            return new AKAbilityFinishedResult();
        } else {
            // The message appends the data's string form, which reads "null" when no data was
            // passed.
            AKAbilityError abilityError = new AKAbilityError(ABILITY_ERROR_DISMISS_POP, "popId not found data:" + data);
            return new AKAbilityErrorResult(abilityError, false);
        }
    }

    public static class Builder implements AKIBuilderAbility {

        @Override
        public TAKDismissStdPopAbility build(Object data) {
            return new TAKDismissStdPopAbility();
        }
    }
}
