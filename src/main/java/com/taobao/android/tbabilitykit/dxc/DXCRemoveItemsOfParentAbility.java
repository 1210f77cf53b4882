/*
 * Removes a node from the container engine by id: the targetId parameter when one is given,
 * otherwise the id of the current model's parent. A missing user context, model or engine returns
 * error code 11103; otherwise remove is called with argument 2 and a finished result is always
 * returned.
 */
package com.taobao.android.tbabilitykit.dxc;

import android.text.TextUtils;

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
 * 删除当前Container 父节点及父节点下所有
 * 未指定targetId时使用当前节点的父节点
 */
public class DXCRemoveItemsOfParentAbility extends AKBaseAbility<DXCAbilityRuntimeContext> {

    public static final String DXCREMOVEITEMSOFPARENT = "2771430812060430052";
    public static class Builder implements AKIBuilderAbility {

        @Override
        public AKBaseAbility build(Object engineContext) {
            return new DXCRemoveItemsOfParentAbility();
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
            return new AKAbilityErrorResult(new AKAbilityError(11103, "currentModel为空"), true);
        }
        if(containerEngine == null){
            return new AKAbilityErrorResult(new AKAbilityError(11103, "containerEngine为空"), true);
        }
        //1、解析协议
        String param = data.getString("targetId");
        // An empty or absent targetId falls back to the parent of the model that triggered the
        // ability, so by default the current model's parent node is removed rather than the model
        // itself.
        String removeItemKey = param;
        if(TextUtils.isEmpty(removeItemKey)){
            removeItemKey = currentModel.getParent().getId();
        }
        // Removal here works on the id string, so whatever model the engine maps to that id is the
        // one removed; the result does not depend on whether such a model existed.
        containerEngine.remove(removeItemKey, 2);
        return new AKAbilityFinishedResult();
    }
}
