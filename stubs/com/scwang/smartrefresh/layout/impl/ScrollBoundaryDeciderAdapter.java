// Stand-in for SmartRefreshLayout v1 (outside library): a boundary decider that knows the last touch point.
package com.scwang.smartrefresh.layout.impl;

import android.graphics.PointF;
import android.view.View;

import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.util.SmartUtil;

public class ScrollBoundaryDeciderAdapter implements ScrollBoundaryDecider {
    public PointF mActionEvent;
    public ScrollBoundaryDecider boundary;

    @Override
    public boolean canRefresh(View content) {
        return !SmartUtil.canScrollVertically(content, -1);
    }

    @Override
    public boolean canLoadMore(View content) {
        return !SmartUtil.canScrollVertically(content, 1);
    }
}
