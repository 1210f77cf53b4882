/*
 * Scrolls a container engine's list to an anchor node, given by anchorId or defaulting to the
 * current model. onExecuteWithData checks the user context (error 11103) and the model and engine
 * (error 11102), then looks the anchor up in the engine. It converts the optional offset with
 * DXScreenTool.getPx and posts a smooth or an immediate scroll to the main looper. The finished
 * result is returned as soon as the scroll is posted, not when the scroll completes.
 */
package com.taobao.android.tbabilitykit.dxc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taobao.android.abilitykit.AKAbilityError;
import com.taobao.android.abilitykit.AKAbilityErrorResult;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;
import com.taobao.android.dinamicx.widget.utils.DXScreenTool;
import com.taobao.android.dxcontainer.DXContainerEngine;
import com.taobao.android.dxcontainer.DXContainerModel;
import com.taobao.android.dxcontainer.DXContainerUserContext;

/**
 * DXC 根据节点Id滚动
 */
public class DXCScrollToAnchorById extends AKBaseAbility<DXCAbilityRuntimeContext> {

    public static final String DXC_SCROLL_TO_ANCHOR_BY_ID = "7422142528371307081";
    private int parseInt(String param) {
        int result = Integer.MIN_VALUE;
        try {
            result = Integer.parseInt(param);
        }catch (NumberFormatException e){
        }
        return result;
    }
    /**
     * Resolves a node to a list position by following first children down to a leaf and asking the
     * engine for that leaf's position; a leaf anchor resolves to its own position, a group anchor
     * to the position of its first leaf.
     */
    public int getInsertPosition(DXContainerEngine engine, DXContainerModel model){
        if(model.getChildren() == null || model.getChildren().size() == 0){
            return engine.getPositionByModelId(model.getId());
        }
        return getInsertPosition(engine, model.getChildren().get(0));
    }

    public static class Builder implements AKIBuilderAbility{

        @Override
        public AKBaseAbility build(Object engineContext) {
            return new DXCScrollToAnchorById();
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
            return new AKAbilityErrorResult(new AKAbilityError(11102, "currentModel为空"), true);
        }
        if(containerEngine == null){
            return new AKAbilityErrorResult(new AKAbilityError(11102, "containerEngine为空"), true);
        }
        //1、anchor
        String anchorId = data.getString("anchorId");
        DXContainerModel anchorModel = null;
        // An empty anchorId falls back to the current model's id, which is then looked up in the
        // engine like any other id.
        if(TextUtils.isEmpty(anchorId)){
            anchorId = currentModel.getId();
        }
        anchorModel = containerEngine.getDXCModelByID(anchorId);
        if(anchorModel == null){
            return new AKAbilityErrorResult(new AKAbilityError(11102, "anchorModel 为空"), true);
        }
        //2、offset
        String offsetStr = data.getString("offset");
        int offset = 0;
        if(!TextUtils.isEmpty(offsetStr)){
            // The offset string is converted with the runtime context's Context; when it is absent
            // or empty the offset stays 0.
            offset = DXScreenTool.getPx(runtimeContext.getContext(), offsetStr, 0);
        }
        //3、animated
        boolean animatedB = true;
        String animatedStr = data.getString("animated");
        // Animation defaults to on; once a value is given, only an exact "true" keeps it on.
        if(!TextUtils.isEmpty(animatedStr)){
            animatedB = "true".equals(animatedStr);
        }
        // Copies the values into final locals so the posted Runnable can capture them.
        final boolean finalAnimated = animatedB;
        final int finalOffset = offset;
        //4、滚动
        final DXContainerModel finalAnchor = anchorModel;
        // The position is computed on the calling thread before posting, and the scroll uses this
        // value even if the list changes in between.
        final int scrollPosition = this.getInsertPosition(containerEngine ,anchorModel);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Animated scrolls call smoothScrollToPosition with null as the last argument;
                // otherwise scrollToPosition jumps there with the same anchor, position and
                // offset.
                if(finalAnimated){
                    containerEngine.smoothScrollToPosition(finalAnchor, scrollPosition, finalOffset,null);
                }else{
                    containerEngine.scrollToPosition(finalAnchor, scrollPosition, finalOffset);
                }
            }
        });
        return new AKAbilityFinishedResult();
    }
}
