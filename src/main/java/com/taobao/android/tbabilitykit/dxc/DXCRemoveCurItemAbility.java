/*
 * Removes the model bound to the calling context from its container engine. onExecuteWithData
 * reads the user context, the current model and the engine, returning error code 11103 if any of
 * them is missing. It then calls engine.remove on the current model with argument 2 and always
 * reports a finished result, because the outcome of the remove call is never examined.
 */
package com.taobao.android.tbabilitykit.dxc;

import com.taobao.android.abilitykit.AKAbilityError;
import com.taobao.android.abilitykit.AKAbilityErrorResult;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;
import com.taobao.android.dxcontainer.DXContainerEngine;
import com.taobao.android.dxcontainer.DXContainerModel;
import com.taobao.android.dxcontainer.DXContainerUserContext;

/**
 * 删除当前item Ability
 */
public class DXCRemoveCurItemAbility extends AKBaseAbility<DXCAbilityRuntimeContext> {

    public static final String DXDXCREMOVECURITEM_DXCREMOVECURITEM = "-5784857144909885578";

    public static class Builder implements AKIBuilderAbility {

        @Override
        public AKBaseAbility build(Object engineContext) {
            return new DXCRemoveCurItemAbility();
        }
    }

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, DXCAbilityRuntimeContext runtimeContext, AKIAbilityCallback callback) {
        // The model and engine come from references that may already be cleared, so both are
        // checked before remove is called.
        DXContainerUserContext userContext = (DXContainerUserContext) runtimeContext.getUserContext().get();
        if(userContext == null) {
            return new AKAbilityErrorResult(new AKAbilityError(11103, "userContext为空"), true);
        }
        DXContainerModel currentModel = (DXContainerModel) userContext.dxcModelWeakReference.get();
        DXContainerEngine containerEngine = (DXContainerEngine) userContext.engineWeakReference.get();
        if(currentModel == null){
            return new AKAbilityErrorResult(new AKAbilityError(11103, "currentModel为空"), true);
        }
        if(containerEngine == null){
            return new AKAbilityErrorResult(new AKAbilityError(11103, "containerEngine为空"), true);
        }
        // The model object itself is passed rather than its id, and the method returns without
        // checking whether anything was removed.
        containerEngine.remove(currentModel, 2);
        return new AKAbilityFinishedResult();
    }
}
