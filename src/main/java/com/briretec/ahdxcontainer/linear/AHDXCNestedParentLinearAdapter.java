/*
 * Parent list adapter that adds one extra row after the data items, holding a view from the
 * supplied provider. The extra row takes the last position and view type Integer.MAX_VALUE and is
 * built here instead of through a render. Every other view type goes through the base adapter's
 * render path.
 */
package com.briretec.ahdxcontainer.linear;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briretec.ahdxcontainer.api.IViewProvider;
import com.briretec.ahdxcontainer.api.SimpleNestChildViewProvider;
import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.render.AHDXCViewTypeGenerator;
import com.briretec.ahdxcontainer.render.AHDXContainerRenderManager;

import java.util.List;

public class AHDXCNestedParentLinearAdapter extends AHDXCBaseLinearAdapter {
    /**
     * Reserved view type for the added row; getViewType returns it only for the last position.
     */
    private static final int LAST_ITEM_TYPE = Integer.MAX_VALUE;
    private static final String TAG = "AHDXCStaggeredGridAdapter";
    IViewProvider mLastItemProvider;

    public AHDXCNestedParentLinearAdapter(List<AHDXCDataItem> dataList, AHDXCViewTypeGenerator viewTypeGenerator, AHDXContainerRenderManager renderManager, IViewProvider lastItemProvider) {
        super(dataList, viewTypeGenerator, renderManager);
        mLastItemProvider = lastItemProvider;
    }

    @Override
    public int getItemCount() {
        // One more than the base count, so with three items counted by the base adapter, positions
        // 0 to 2 are data and 3 is the added row.
        return super.getItemCount() + 1;
    }

    @Override
    public int getViewType(int position) {
        if (position == getItemCount() - 1) {
            return LAST_ITEM_TYPE;
        }
        return super.getViewType(position);
    }

    @Override
    public AHDXCViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LAST_ITEM_TYPE) {
            // A null provider, or a provider that returns null, gives a hidden Space instead.
            View lastItemView = mLastItemProvider != null ? mLastItemProvider.createView(parent.getContext()) : null;
            RecyclerView.LayoutParams params = null;
            // Only a SimpleNestChildViewProvider can supply its own layout params; otherwise the
            // row gets MATCH_PARENT in both directions.
            if (mLastItemProvider instanceof SimpleNestChildViewProvider) {
                params = ((SimpleNestChildViewProvider) mLastItemProvider).createLayoutParams(parent.getContext());
            }
            if (params == null) {
                params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
            }
            if (lastItemView == null) {
                lastItemView = new Space(parent.getContext());
                lastItemView.setVisibility(View.GONE);
            } else {
                // Params are set only on a real view; the placeholder keeps its own.
                lastItemView.setLayoutParams(params);
            }
            // The holder's viewType and templateTypeName stay at their defaults.
            return new AHDXCViewHolder(lastItemView);
        }

        return super.onCreate(parent, viewType);
    }
}
