// Stand-in for TBAbilityKit's DX template update ability (outside SDK): the DinamicX stand-in renders templates empty, so there is nothing to download; the ability finishes.
package com.taobao.android.tbabilitykit.dx;

import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;

public class DXUpdateTemplateAbility extends AKBaseAbility {
    @Override
    protected AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, AKAbilityRuntimeContext context, AKIAbilityCallback callback) {
        return new AKAbilityFinishedResult();
    }

    public static class Builder implements AKIBuilderAbility {
        @Override
        public AKBaseAbility build(Object flag) {
            return new DXUpdateTemplateAbility();
        }
    }
}
