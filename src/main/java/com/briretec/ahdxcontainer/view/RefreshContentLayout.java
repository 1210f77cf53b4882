/*
 * Hosts one full-size RecyclerView plus header card views as sibling children. addRecyclerView
 * clears every child and adds the list. addHeaderViewList then removes the previously added
 * headers and binds each new header's template data. It also inserts each header ahead of the list
 * in child order. Because addRecyclerView removes all children, headers must be added after it or
 * they are dropped. getRecyclerView searches by type rather than by index, since headers shift the
 * list's position.
 */
package com.briretec.ahdxcontainer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.card.AHDXBaseCardView;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;

import java.util.ArrayList;
import java.util.List;

class RefreshContentLayout
extends FrameLayout {
    /**
     * Holds only the headers this layout actually added, so the next addHeaderViewList call
     * removes exactly those; headers skipped for an invalid template are never tracked.
     */
    private List<View> mHeaderViewList = new ArrayList<View>();

    public RefreshContentLayout(Context context) {
        this(context, null);
    }

    public RefreshContentLayout(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private int getRecyclerIndex() {
        int childCount = this.getChildCount();
        if (childCount <= 0) {
            return -1;
        }
        for (int i = 0; i < childCount; ++i) {
            if (!(this.getChildAt(i) instanceof RecyclerView)) continue;
            return i;
        }
        return -1;
    }

    /**
     * Passing null or an empty list just removes the current headers and leaves none.
     */
    public void addHeaderViewList(List<Pair<View, AHDXCDataItem>> list) {
        for (View headerView : this.mHeaderViewList) {
            if (headerView == null) continue;
            this.removeView(headerView);
        }
        this.mHeaderViewList.clear();
        if (list == null || list.size() <= 0) {
            return;
        }
        // Iterate backwards and insert at index 0 so the headers keep the list order.
        for (int i = list.size() - 1; i >= 0; --i) {
            Pair<View, AHDXCDataItem> pair = list.get(i);
            if (pair == null) continue;
            final View headerView = pair.first;
            AHDXCDataItem dataItem = pair.second;
            if (headerView == null || dataItem == null) continue;
            // A view can have only one parent, so the header is detached from any earlier
            // container before it is added here.
            if (headerView.getParent() != null && headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup)headerView.getParent()).removeView(headerView);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Only card views are added; any other view is skipped, though it has already been
            // detached from its old parent above.
            if (!(headerView instanceof AHDXBaseCardView)) continue;
            DXTemplateItem templateItem = dataItem.getDXTemplateItem();
            // With a missing or invalid template the header is neither added, tracked nor bound.
            if (templateItem != null && templateItem.checkValid()) {
                this.addView(headerView, 0, layoutParams);
                this.mHeaderViewList.add(headerView);
                ((AHDXBaseCardView)headerView).bindData(templateItem, dataItem.rawJsonObj);
            }
            headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

                @Override
                public void onGlobalLayout() {
                    headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    public void addRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getParent() != null && recyclerView.getParent() instanceof ViewGroup) {
            ((ViewGroup)recyclerView.getParent()).removeView(recyclerView);
        }
        // This also removes any header views, leaving mHeaderViewList holding detached views until
        // the next addHeaderViewList call clears it.
        this.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.addView(recyclerView, layoutParams);
    }

    public RecyclerView getRecyclerView() {
        int childCount = this.getChildCount();
        if (childCount <= 0) {
            return null;
        }
        for (int i = 0; i < childCount; ++i) {
            View view = this.getChildAt(i);
            if (!(view instanceof RecyclerView)) continue;
            return (RecyclerView)view;
        }
        return null;
    }

}
