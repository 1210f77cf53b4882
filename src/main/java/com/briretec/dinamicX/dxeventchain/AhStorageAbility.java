/*
 * Event-chain ability that writes one string pair into preference storage through AHDxSPUtil. Its
 * nested Builder hands the ability engine a fresh instance on each build call, and
 * DxEventChainUtils registers that builder under the AHSTORAGE id.
 */
package com.briretec.dinamicX.dxeventchain;

import com.briretec.dinamicX.utils.AHDxSPUtil;
import com.taobao.android.abilitykit.AKAbilityError;
import com.taobao.android.abilitykit.AKAbilityErrorResult;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;

public class AhStorageAbility extends AKBaseAbility
{
    /**
     * Id under which DxEventChainUtils registers the builder; the engine receives it as its
     * decimal string form.
     */
    public static final long AHSTORAGE = -3637445332113558617L;

    @Override
    public AKAbilityExecuteResult onExecuteWithData(
        AKBaseAbilityData abilityData, AKAbilityRuntimeContext abilityRuntimeContext, AKIAbilityCallback akIAbilityCallback)
    {
        // Missing or empty params end the chain with an error result with code 10015, created with
        // true where AhUTAbility passes false.
        if (abilityData.getParams() == null || abilityData.getParams().size() <= 0)
        {
            return new AKAbilityErrorResult(new AKAbilityError(10015, "参数为空"), true);
        }
        String key = abilityData.getString("key");
        String value = abilityData.getString("value");
        // A null key skips the write but still finishes normally; a null value is passed to
        // putStringValue unchanged.
        if (key != null)
        {
            AHDxSPUtil.putStringValue(key, value);
        }
        return new AKAbilityFinishedResult();
    }

    public static class Builder implements AKIBuilderAbility
    {

        @Override
        public AhStorageAbility build(Object o)
        {
            return new AhStorageAbility();
        }
    }
}
