/*
 * Adapts a list of data items to a staggered-grid RecyclerView. The view-type generator turns each
 * item's template type into a view type. onCreate builds the item view through the render found
 * for that view type, and onBind passes the item to the same render to fill the view. Full span is
 * set from the view type when the holder is created, and checked again on bind against the item's
 * own flag. When a render or view is missing, a hidden Space takes its place so positions stay
 * intact. The adapter also answers sticky and tab-link queries from each item's data.
 */
package com.briretec.ahdxcontainer.waterfall;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.bean.AHDXCTemplateInfo;
import com.briretec.ahdxcontainer.render.AHDXCViewTypeGenerator;
import com.briretec.ahdxcontainer.render.AHDXContainerRenderManager;
import com.briretec.ahdxcontainer.render.IAHDXContainerRender;
import com.briretec.ahdxcontainer.view.sticky.IRecyclerItemLinkableChecker;
import com.briretec.ahdxcontainer.view.sticky.IRecyclerItemStickyChecker;
import com.briretec.client.view.recyclerview.AHBaseViewHolder;
import com.briretec.client.view.recyclerview.adapter.AHBaseTypeAdapter;
import com.briretec.dinamicX.utils.AHDxLog;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.JsonUtils;

import java.util.List;

public class AHDXCStaggeredGridAdapter extends
        AHBaseTypeAdapter<AHDXCDataItem> implements IRecyclerItemStickyChecker,
        IRecyclerItemLinkableChecker {

    private static final String TAG = "AHDXCStaggeredGridAdapter";

    /**
     * Maps in both directions: template type to view type, and view type back to render type,
     * template name, template info and full-span default.
     */
    protected AHDXCViewTypeGenerator viewTypeGenerator;
    /**
     * Looks up renders by the render-type string the generator derives from a view type.
     */
    protected AHDXContainerRenderManager renderManager;

    public AHDXCStaggeredGridAdapter(
            List<AHDXCDataItem> items,
            AHDXCViewTypeGenerator viewTypeGenerator,
            AHDXContainerRenderManager renderManager) {
        super(items);
        this.viewTypeGenerator = viewTypeGenerator;
        this.renderManager = renderManager;
    }

    @Override
    public String getTabId(int position) {
        // A null list or an out-of-range position yields an empty tab id instead of failing.
        if (mList != null && position >= 0 && position < mList.size()) {
            AHDXCDataItem staggeredGridItem = mList.get(position);
            // The tab id is read from the nested "itemData" object of the raw JSON, not from the
            // top level; "" is passed as the fallback.
            return JsonUtils.safeGetValueV2(JsonUtils.safeGetJsonObject(staggeredGridItem.rawJsonObj, "itemData"),
                    "tabId", String.class, "");
        }
        return "";
    }

    @Override
    public int getViewType(int position) {
        AHDXCDataItem item = getItem(position);
        if (item != null && item.templateInfo != null) {
            // Items without template info fall back to view type 0.
            return viewTypeGenerator.getViewTypeByTemplateType(item.templateInfo.getTypeName());
        }
        return 0;
    }

    @Override
    public boolean shouldSticky(int position) {
        if (mList != null && position >= 0 && position < mList.size()) {
            AHDXCDataItem item = mList.get(position);
            // isStick is parsed from the item; an unparseable or missing value counts as not
            // sticky.
            return DXDataUtils.safeParseBoolean(item.getIsStick(), false);
        } else {
            return false;
        }
    }

    @Override
    public void onBind(
            @NonNull AHBaseViewHolder holder,
            int position,
            @NonNull AHDXCDataItem item) {
        // Only holders built by onCreate carry the viewType field needed below, so any other
        // holder is skipped.
        if (!(holder instanceof AHDXCViewHolder)) {
            return;
        }
        // 兜底方案, 理论上onCreate在创建Holder的时候就setFullSpan了
        if (holder.itemView.getLayoutParams() instanceof
                StaggeredGridLayoutManager.LayoutParams) {
            try {
                StaggeredGridLayoutManager.LayoutParams lp =
                        (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                boolean isFullSpan = DXDataUtils.safeParseBoolean(item.getIsFullSpan(), false);
                // A recycled holder of one view type can receive an item whose own full-span flag
                // differs from that type's default, so the item wins here. The params are
                // reassigned only on a real change, because setLayoutParams requests a new layout.
                if (lp.isFullSpan() != isFullSpan) {
                    lp.setFullSpan(isFullSpan);
                    holder.itemView.setLayoutParams(lp);
                }
            } catch (Exception e) {
                AHDxLog.e(TAG, "onBind reset isFullSpan error:" + e.toString());
                e.printStackTrace();
            }
        }
        AHDXCViewHolder tempHolder = (AHDXCViewHolder) holder;
        // The render is chosen from the holder's stored view type, so binding uses the same render
        // that created the view.
        String renderType = viewTypeGenerator.getRenderType(tempHolder.viewType);
        IAHDXContainerRender render = renderManager.getRender(renderType);
        if (render != null) {
            render.renderView(item, tempHolder.itemView, position);
        } else {
            String itemDataStr = item.toString();
            AHDxLog.e(TAG, "onBind, can not find render:" +
                    "renderType:" + renderType + ", itemData:" + itemDataStr);
        }
    }

    @Override
    public AHDXCViewHolder onCreate(
            @NonNull ViewGroup parent,
            int viewType) {
        // Width MATCH_PARENT fills the column, or the whole row when full span is set below.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        String renderType = viewTypeGenerator.getRenderType(viewType);
        String templateTypeName = viewTypeGenerator.getTemplateTypeName(viewType);
        AHDXCTemplateInfo templateInfo = viewTypeGenerator.getRenderObject(viewType);
        boolean isFullSpan = viewTypeGenerator.isFullSpanByViewType(viewType, false);
        IAHDXContainerRender render = renderManager.getRender(renderType);
        View itemView;
        if (render == null) {
            // With no render, a hidden Space is returned so RecyclerView still gets a non-null
            // view for this position.
            itemView = new Space(parent.getContext());
            itemView.setVisibility(View.GONE);
            AHDxLog.e(TAG, "onCreate, can not find render:" +
                    "renderType:" + renderType + ", templateTypeName:" + templateTypeName);
        } else {
            itemView = render.createView(parent, templateTypeName, templateInfo);
        }
        // A render may itself return null, so this case is caught separately.
        if (itemView == null) {
            itemView = new Space(parent.getContext());
            itemView.setVisibility(View.GONE);
            AHDxLog.e(TAG, "onCreate, itemView is null, renderType:" + renderType + ", templateTypeName:" + templateTypeName);
        }
        // Full span here comes from the view type with false as the default; onBind may later
        // override it per item.
        layoutParams.setFullSpan(isFullSpan);
        itemView.setLayoutParams(layoutParams);
        AHDXCViewHolder holder = new AHDXCViewHolder(itemView);
        holder.templateTypeName = templateTypeName;
        // Stored so onBind can resolve the render without consulting the item.
        holder.viewType = viewType;
        return holder;
    }

    public static class AHDXCViewHolder extends AHBaseViewHolder {

        public int viewType;
        public String templateTypeName;

        public AHDXCViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
