/*
 * Inserts nodes built from the "src" JSON parameter next to an anchor node in a container engine's
 * model tree, at the anchor's index plus an offset, and can then scroll to them. onExecuteWithData
 * takes the current model and engine from the user context, resolves the anchor (defaulting to the
 * current model's id) and its parent, computes the index, and converts src with
 * AliDXContainerDataChange.exchange. It then prunes leaves the engine already holds and calls
 * engine.insert with either the src node or its children. A successful insert yields a finished
 * result; missing inputs, an unparsable offset, a failed conversion or a false insert yield an
 * error result.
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
 * DXC根据偏移量 插入
 */
public class DXCInsertByOffsetAbility extends AKBaseAbility<DXCAbilityRuntimeContext> {
    public static final String DXCINSERTBYOFFSET = "-1690796545856864281";

    /**
     * Integer.MIN_VALUE marks failure, so an offset of exactly "-2147483648" is rejected as not an
     * int.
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
     * Detaches from the src tree each leaf whose id the engine already maps to a model; only
     * leaves are looked up, and an inner node emptied by this pass stays in the tree.
     */
    private void removeInvalidModel(DXContainerModel model, DXContainerEngine engine) {
        if(model.getChildren() == null || model.getChildren().size() == 0){
            DXContainerModel tempNode = engine.getDXCModelByID(model.getId());
            if(tempNode != null){
                model.removeFromParent();
            }
        }else{
            // Iterating a copy keeps the loop over the original children even if a child's
            // removeFromParent alters the live list.
            for (DXContainerModel child: new ArrayList<DXContainerModel>(model.getChildren())) {
                removeInvalidModel(child, engine);
            }
        }
    }
    /**
     * Descends through first children to the first leaf and returns the engine position of its id,
     * e.g. src → [g → [c1, c2]] yields the position of c1.
     */
    public int getInsertPosition(DXContainerEngine engine, DXContainerModel model){
        if(model.getChildren() == null || model.getChildren().size() == 0){
            return engine.getPositionByModelId(model.getId());
        }
        return getInsertPosition(engine, model.getChildren().get(0));
    }
    /**
     * Index of currentModel among parent's children, or -1 when the list is null or does not
     * contain it.
     */
    public int indexFromParent(DXContainerModel currentModel, DXContainerModel parent) {
        List<DXContainerModel> parentChildren = parent.getChildren();
        if(parentChildren == null){
            return -1;
        }
        return parentChildren.indexOf(currentModel);
    }

    public static class Builder implements AKIBuilderAbility{

        @Override
        public AKBaseAbility build(Object engineContext) {
            return new DXCInsertByOffsetAbility();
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
        //2、anchorId 为null -> currentModel.Id
        String anchorId = data.getString("anchorId");
        if(TextUtils.isEmpty(anchorId)){
            anchorId = currentModel.getId();
        }
        final DXContainerModel anchorModel = containerEngine.getDXCModelByID(anchorId);
        if(anchorModel == null){
            return new AKAbilityErrorResult(new AKAbilityError(11101, "anchorModel 为空"), true);
        }
        //3、parent -> model.parent
        DXContainerModel parent = anchorModel.getParent();
        if(parent == null){
            return new AKAbilityErrorResult(new AKAbilityError(11101, "anchorModel 为空"), true);
        }
        //4、offset
        String offsetStr = data.getString("anchorOffset");
        int relativeIndex = -1;
        if(!TextUtils.isEmpty(offsetStr)){
            int offset = parseInt(offsetStr);
            if(offset == Integer.MIN_VALUE){
                return new AKAbilityErrorResult(new AKAbilityError(11101, "offset参数不是int"), true);
            }
            // Example: an anchor at index 2 with anchorOffset 1 gives relativeIndex 3, and with -2
            // gives 0; an anchor not found among the parent's children counts as -1 before the
            // offset is added.
            int anchorIndex = indexFromParent(anchorModel ,parent);
            relativeIndex = anchorIndex + offset;
        }else{
            // Without an offset the index is the anchor's own index, e.g. 2 for an anchor at index
            // 2.
            relativeIndex = indexFromParent(anchorModel ,parent);
        }
        //5、isInsertSrcParent
        String isInsertSrcParentStr = data.getString("isInsertSrcParent");
        boolean isInsertSrcParentB = false;
        if(!TextUtils.isEmpty(isInsertSrcParentStr) && "true".equals(isInsertSrcParentStr)){
            isInsertSrcParentB = true;
        }
        //6、isScrollToInsertPosition
        String isScrollToInsertPositionStr = data.getString("isScrollToInsertPosition");
        boolean isScrollToInsertPositionB = false;
        if(!TextUtils.isEmpty(isScrollToInsertPositionStr) && "true".equals(isScrollToInsertPositionStr)){
            isScrollToInsertPositionB = true;
        }
        //7、srcNode -> model
        DXContainerModel srcModel = AliDXContainerDataChange.exchange(srcStr);
        // A null from exchange is reported as a malformed src.
        if(srcModel == null){
            return new AKAbilityErrorResult(new AKAbilityError(11101, "协议格式不对"), true);
        }
        //8、animated
        boolean animatedB = true;
        String animatedStr = data.getString("animated");
        // Animation defaults to on; any non-empty value other than the exact "true" turns it off.
        if(!TextUtils.isEmpty(animatedStr)){
            animatedB = "true".equals(animatedStr);
        }
        //9、findModel、判断当前容器是否可以insert
        boolean insertResult = false;
        // isInsertSrcParent inserts the src node itself as one child; otherwise src's children are
        // inserted at relativeIndex. The last argument is 2 when animated and 1 otherwise, and
        // pruning precedes every insert.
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
        //10 判断 isScrollToInsertPosition
        if(isScrollToInsertPositionB){
            // The scroll position is computed synchronously after insertion, while the scroll runs
            // later on the main looper and takes the anchor model as its first argument, not the
            // parent.
            final int scrollPosition = this.getInsertPosition(containerEngine ,srcModel);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    containerEngine.scrollToPosition(anchorModel, scrollPosition, 0);
                }
            });
        }
        //11、返回
        if(insertResult){
            return new AKAbilityFinishedResult();
        }else{
            return new AKAbilityErrorResult(new AKAbilityError(11101, "insert失败"), true);
        }
    }

}
