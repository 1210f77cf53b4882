/*
 * Base RecyclerView adapter that turns container data items into views through pluggable renders.
 * Each position's view type comes from its item's template type name through the view type
 * generator. onCreate maps that view type back to a render type, template type name and template
 * info, and asks the render manager for the render that creates the item view. onBind asks the
 * render chosen from the same view type to fill the view. A missing render or a null view is
 * replaced by a hidden Space, so onCreate never returns a null view.
 */
package com.briretec.ahdxcontainer.linear;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;

import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.bean.AHDXCTemplateInfo;
import com.briretec.ahdxcontainer.render.AHDXCViewTypeGenerator;
import com.briretec.ahdxcontainer.render.AHDXContainerRenderManager;
import com.briretec.ahdxcontainer.render.IAHDXContainerRender;
import com.briretec.client.view.recyclerview.AHBaseViewHolder;
import com.briretec.client.view.recyclerview.adapter.AHBaseTypeAdapter;
import com.briretec.dinamicX.utils.AHDxLog;

import java.util.List;

public abstract class AHDXCBaseLinearAdapter extends AHBaseTypeAdapter<AHDXCDataItem> {

    private static final String TAG = "AHDXCLinearAdapter";


    /**
     * Maps template type names to int view types and back, and gives each view type's render type
     * and template info.
     */
    private AHDXCViewTypeGenerator viewTypeGenerator;
    /**
     * Finds a render by its render type string.
     */
    private AHDXContainerRenderManager renderManager;

    public AHDXCBaseLinearAdapter(List<AHDXCDataItem> dataList, AHDXCViewTypeGenerator viewTypeGenerator, AHDXContainerRenderManager renderManager) {
        super(dataList);
        this.viewTypeGenerator = viewTypeGenerator;
        this.renderManager = renderManager;
    }

    @Override
    public int getViewType(int position) {
        // Items with no template info report view type 0.
        AHDXCDataItem item = getItem(position);
        if (item != null && item.templateInfo != null) {
            return viewTypeGenerator.getViewTypeByTemplateType(item.templateInfo.getTypeName());
        }
        return 0;
    }

    @Override
    public void onBind(
            @NonNull AHBaseViewHolder holder, int position,
            @NonNull AHDXCDataItem data) {

        // Only holders built by onCreate carry the view type used to pick a render; any other
        // holder is left unbound.
        if (!(holder instanceof AHDXCViewHolder)) {
            return;
        }
        AHDXCViewHolder ahdxcViewHolder = (AHDXCViewHolder) holder;

        // Uses the view type stored at creation, so binding goes to the same render that created
        // the view.
        String renderType = this.viewTypeGenerator.getRenderType(ahdxcViewHolder.viewType);
        IAHDXContainerRender render = this.renderManager.getRender(renderType);
        if (render != null) {
            render.renderView(data, ahdxcViewHolder.itemView, position);
        } else {
            AHDxLog.e(TAG, "onBind, can not find render:" + "renderType:" + renderType + ", itemData:" + data.toString());
        }
    }

    @Override
    public AHDXCViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {

        View itemView;
        String renderType = this.viewTypeGenerator.getRenderType(viewType);
        String templateTypeName = this.viewTypeGenerator.getTemplateTypeName(viewType);
        AHDXCTemplateInfo renderObject = this.viewTypeGenerator.getRenderObject(viewType);

        IAHDXContainerRender render = this.renderManager.getRender(renderType);
        // A hidden Space stands in so the adapter still returns a view.
        if (render == null) {
            itemView = new Space(parent.getContext());
            itemView.setVisibility(View.GONE);
            AHDxLog.e(TAG, "onCreate, can not find render:" + "renderType:" + renderType + ", templateTypeName:" + templateTypeName);
        } else {
            itemView = render.createView(parent, templateTypeName, renderObject);
        }
        // Also covers a render that returns null.
        if (itemView == null) {
            itemView = new Space(parent.getContext());
            itemView.setVisibility(View.GONE);
            AHDxLog.e(TAG, "onCreate, itemView is null, " + "renderType:" + renderType + ", templateTypeName:" + templateTypeName);
        }
        AHDXCViewHolder viewHolder = new AHDXCViewHolder(itemView);
        // Stored so onBind can find the render without working out the position's type again.
        viewHolder.templateTypeName = templateTypeName;
        viewHolder.viewType = viewType;
        return viewHolder;
    }

    /**
     * Holder that remembers the view type and template type name it was created for.
     */
    public static class AHDXCViewHolder extends AHBaseViewHolder {

        public int viewType;
        public String templateTypeName;

        public AHDXCViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
