/*
 * Inserts nodes built from the "src" JSON parameter into a container engine's model tree under a
 * chosen parent, and can then scroll to them. onExecuteWithData takes the current model and engine
 * from weak references in the user context, resolves the parent and the index from the parameters,
 * and converts src with AliDXContainerDataChange.exchange. It then prunes leaves the engine
 * already holds and calls engine.insert with either the src node itself or its children. A
 * successful insert yields a finished result; a missing input or a false insert yields an error
 * result, code 11103 for a missing user context and 11101 otherwise.
 */
package com.taobao.android.tbabilitykit.dxc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.abilitykit.AKAbilityError;
import com.taobao.android.abilitykit.AKAbilityErrorResult;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;
import com.taobao.android.dxcontainer.AliDXContainerDataChange;
import com.taobao.android.dxcontainer.DXContainerEngine;
import com.taobao.android.dxcontainer.DXContainerModel;
import com.taobao.android.dxcontainer.DXContainerUserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * DXC insert能力
 */
public class DXCInsertAbility extends AKBaseAbility<DXCAbilityRuntimeContext> {

    public static final String DXCINSERT= "-2159622590176083267";

    /**
     * Returns Integer.MIN_VALUE when param is not an int, so that value is the failure sentinel: a
     * literal "-2147483648" parses but the caller still rejects it as invalid.
     */
    private int parseInt(String param) {
        int result = Integer.MIN_VALUE;
        try {
            result = Integer.parseInt(param);
        }catch (NumberFormatException e){
        }
        return result;
    }

    /**
     * Walks the src tree and detaches each leaf (null or empty children) whose id the engine
     * already resolves to a model, so the insert does not add nodes already present; inner nodes
     * are never looked up themselves. For example, src with leaves A (id known to the engine) and
     * B (new) ends with only B under src.
     */
    private void removeInvalidModel(DXContainerModel model, DXContainerEngine engine) {
        if(model.getChildren() == null || model.getChildren().size() == 0){
            DXContainerModel tempNode = engine.getDXCModelByID(model.getId());
            if(tempNode != null){
                model.removeFromParent();
            }
        }else{
            // Loops over a copy of the children so the iteration keeps its original members even
            // if removeFromParent changes the live list during recursion.
            for (DXContainerModel child: new ArrayList<DXContainerModel>(model.getChildren())) {
                removeInvalidModel(child, engine);
            }
        }
    }
    /**
     * Follows the first-child chain down to the first leaf and returns the engine's position for
     * that leaf's id, e.g. src → group → [c1, c2] gives the position of c1; it is called after
     * insertion, so the leaf is looked up among the inserted nodes.
     */
    public int getInsertPosition(DXContainerEngine engine, DXContainerModel model){
        if(model.getChildren() == null || model.getChildren().size() == 0){
            return engine.getPositionByModelId(model.getId());
        }
        return getInsertPosition(engine, model.getChildren().get(0));
    }

    /**
     * Child count of the parent, or 0 when the list is null; used as the default index so the
     * insert goes after the existing children, e.g. 3 children give index 3.
     */
    public int getParentLastIndex(DXContainerModel parent) {
        List<DXContainerModel> parentChildren = parent.getChildren();
        if(parentChildren == null){
            return 0;
        }
        return parentChildren.size();
    }


    public static class Builder implements AKIBuilderAbility {

        @Override
        public AKBaseAbility build(Object engineContext) {
            return new DXCInsertAbility();
        }
    }

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, DXCAbilityRuntimeContext runtimeContext, AKIAbilityCallback callback) {
        // The user context, model and engine are reached through references that may already be
        // cleared, so each one is checked before use.
        DXContainerUserContext userContext = (DXContainerUserContext) runtimeContext.getUserContext().get();
        if(userContext == null) {
            return new AKAbilityErrorResult(new AKAbilityError(11103, "userContext为空"), true);
        }
        DXContainerModel currentModel = (DXContainerModel) userContext.dxcModelWeakReference.get();
        DXContainerEngine containerEngine = (DXContainerEngine) userContext.engineWeakReference.get();
        if(currentModel == null){
            return new AKAbilityErrorResult(new AKAbilityError(11101, "currentModel为空"), true);
        }
        if(containerEngine == null){
            return new AKAbilityErrorResult(new AKAbilityError(11101, "containerEngine为空"), true);
        }
        //1、解析协议 src
        JSONObject srcStr = data.getJSONObject("src");
        if(srcStr == null){
            return new AKAbilityErrorResult(new AKAbilityError(11101, "src参数为空"), true);
        }
        //2、找到parent
        DXContainerModel parent = null;
        String targetId = data.getString("targetId");
        // An explicit targetId is looked up in the engine; without one, the parent of the model
        // that triggered the ability is used, and either lookup returning null ends with an error.
        if(!TextUtils.isEmpty(targetId)){
            parent = containerEngine.getDXCModelByID(targetId);
        }else{
            parent = currentModel.getParent();
        }
        if(parent == null){
            return new AKAbilityErrorResult(new AKAbilityError(11101, "没有找到父节点"), true);
        }
        //3、relativeIndex
        int relativeIndex = -1;
        String indexStr = data.getString("index");
        if(!TextUtils.isEmpty(indexStr)) {
            // A non-numeric index is rejected rather than falling back to appending.
            relativeIndex = parseInt(indexStr);
            if(relativeIndex == Integer.MIN_VALUE){
                return new AKAbilityErrorResult(new AKAbilityError(11101, "relativeIndex参数不是int"), true);
            }
        }else{
            relativeIndex = getParentLastIndex(parent);
        }
        //4、isInsertSrcParent
        String isInsertSrcParentStr = data.getString("isInsertSrcParent");
        boolean isInsertSrcParentB = false;
        // Only the exact lowercase string "true" turns the flag on; an absent value or any other
        // value leaves it off.
        if(!TextUtils.isEmpty(isInsertSrcParentStr) && "true".equals(isInsertSrcParentStr)){
            isInsertSrcParentB = true;
        }
        //5、isScrollToInsertPosition
        String isScrollToInsertPositionStr = data.getString("isScrollToInsertPosition");
        boolean isScrollToInsertPositionB = false;
        if(!TextUtils.isEmpty(isScrollToInsertPositionStr) && "true".equals(isScrollToInsertPositionStr)){
            isScrollToInsertPositionB = true;
        }
        //6、srcNode -> model
        DXContainerModel srcModel = AliDXContainerDataChange.exchange(srcStr);
        //7、animated
        boolean animatedB = true;
        String animatedStr = data.getString("animated");
        // Animation defaults to on and is switched off by any non-empty value other than "true",
        // e.g. "TRUE" or "false".
        if(!TextUtils.isEmpty(animatedStr)){
            animatedB = "true".equals(animatedStr);
        }
        //8、findModel、判断当前容器是否可以insert
        boolean insertResult = false;
        // With isInsertSrcParent the converted src node itself becomes one child of parent;
        // otherwise its children are inserted at relativeIndex. The last argument is 2 when
        // animated and 1 when not, and pruning runs first in every branch.
        if(isInsertSrcParentB){
            //直接插入srcNode
            if(animatedB){
                this.removeInvalidModel(srcModel, containerEngine);
                insertResult = containerEngine.insert(srcModel, relativeIndex, parent, 2);
            }else{
                this.removeInvalidModel(srcModel, containerEngine);
                insertResult = containerEngine.insert(srcModel, relativeIndex, parent, 1);
            }
        }else{
            //srcNode.items -> insert
            if(animatedB){
                this.removeInvalidModel(srcModel, containerEngine);
                insertResult = containerEngine.insert(srcModel.getChildren(), relativeIndex, parent, 2);
            }else{
                this.removeInvalidModel(srcModel, containerEngine);
                insertResult = containerEngine.insert(srcModel.getChildren(), relativeIndex, parent, 1);
            }
        }
        //9 判断 isScrollToInsertPosition
        if(isScrollToInsertPositionB){
            // The position is computed now, after the insert, and captured for the posted task;
            // the scroll itself runs later on the main looper, after this method has returned.
            final int scrollPosition = this.getInsertPosition(containerEngine ,srcModel);
            final DXContainerModel parentNode = parent;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    containerEngine.scrollToPosition(parentNode, scrollPosition, 0);
                }
            });
        }
        //10、返回
        if(insertResult){
            return new AKAbilityFinishedResult();
        }else{
            return new AKAbilityErrorResult(new AKAbilityError(11101, "insert失败"), true);
        }
    }
}
