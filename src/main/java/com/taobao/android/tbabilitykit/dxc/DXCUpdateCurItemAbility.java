/*
 * Applies the "actions" array to the current model's data through executeUpdateActions, inherited
 * from TAKAbsUpdateItem, then stores the returned object as the model's new data and asks the
 * engine to update the model. A missing user context gives error code 11103. A missing model or
 * engine, or actions that are not an array, go through createErrorResult, and an error from the
 * update is returned unchanged.
 */
package com.taobao.android.tbabilitykit.dxc;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.taobao.android.tbabilitykit.dx.TAKAbsUpdateItem;

/**
 * 更新当前item数据
 */
public class DXCUpdateCurItemAbility extends TAKAbsUpdateItem<DXCAbilityRuntimeContext> {

    public static final String DXDXCUPDATECURITEM_DXCUPDATECURITEM = "-6128951945406790549";
    public static class Builder implements AKIBuilderAbility {

        @Override
        public AKBaseAbility build(Object engineContext) {
            return new DXCUpdateCurItemAbility();
        }
    }

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, DXCAbilityRuntimeContext runtimeContext, AKIAbilityCallback callback) {
        DXContainerUserContext userContext = (DXContainerUserContext) runtimeContext.getUserContext().get();
        if(userContext == null) {
            return new AKAbilityErrorResult(new AKAbilityError(11103, "userContext为空"), true);
        }
        DXContainerModel currentModel = (DXContainerModel) userContext.dxcModelWeakReference.get();
        DXContainerEngine containerEngine = (DXContainerEngine) userContext.engineWeakReference.get();
        if(currentModel == null){
            return createErrorResult("currentModel为空", true);
        }
        if(containerEngine == null){
            return createErrorResult("containerEngine", true);
        }
        // Only a JSONArray is accepted; a missing key or any other type, such as a single
        // JSONObject, is reported as an error.
        Object actions = data.get("actions");
        if (!(actions instanceof JSONArray)) {
            return createErrorResult("params.actions is not JSONArray", true);
        } else {
            AKAbilityExecuteResult updateResult = this.executeUpdateActions(currentModel.getData(), (JSONArray)actions);
            if (updateResult.hasError()) {
                return updateResult;
            } else {
                // A result without an error is cast to AKAbilityFinishedResult, and its getResult
                // value is cast to JSONObject. setData runs before update so the engine's update
                // sees the new data.
                AKAbilityExecuteResult result = (AKAbilityFinishedResult)updateResult;
                currentModel.setData((JSONObject)result.getResult());
                containerEngine.update(currentModel);
                // The same finished result, carrying the new data, is handed back to the caller.
                return result;
            }
        }
    }
}
