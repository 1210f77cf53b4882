// Stand-in for AbilityKit's ability base class (outside SDK): execute hands the data to onExecuteWithData.
package com.taobao.android.abilitykit;

public abstract class AKBaseAbility {
    public AKAbilityExecuteResult execute(AKBaseAbilityData data, AKAbilityRuntimeContext context, AKIAbilityCallback callback) {
        return onExecuteWithData(data, context, callback);
    }

    protected abstract AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, AKAbilityRuntimeContext context, AKIAbilityCallback callback);
}
