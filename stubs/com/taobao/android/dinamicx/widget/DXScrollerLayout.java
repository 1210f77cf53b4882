// Stand-in for DinamicX's scroller layout (outside SDK): a horizontal RecyclerView with no items.
package com.taobao.android.dinamicx.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DXScrollerLayout extends DXLayout {
    @Override
    public DXWidgetNode build(Object o) {
        return new DXScrollerLayout();
    }

    @Override
    public View onCreateView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        return recyclerView;
    }

    /** Horizontal scroll offset of the list, in px. */
    public int getContentOffset() {
        return contentOffset;
    }

    protected int contentOffset;
}
