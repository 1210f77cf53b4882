/*
 * Decides whether pull-to-refresh may start by checking, from the touched view down, that no view
 * under the touch can still scroll up. The instance method defers to a delegate decider when one
 * is set, otherwise it runs the static recursive check on the stored touch point.
 */
package com.briretec.client.view.refresh;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.impl.ScrollBoundaryDeciderAdapter;
import com.scwang.smartrefresh.layout.util.SmartUtil;

public class AHSmartRefreshBoundaryDecider extends ScrollBoundaryDeciderAdapter {
    @Override
    public boolean canRefresh(View content) {
        ScrollBoundaryDecider boundary = this.boundary;
        if (boundary != null) {
            return boundary.canRefresh(content);
        }
        return canRefresh(content, mActionEvent);
    }

    public static boolean canRefresh(@NonNull View content, PointF mActionEvent) {
        // Direction -1 asks whether the view can still scroll toward its top; a visible view that
        // can blocks refresh.
        if (SmartUtil.canScrollVertically(content, -1) && content.getVisibility() == View.VISIBLE) {
            //可以向上滚动
            return false;
        } else if (content instanceof ViewGroup && mActionEvent != null) {//=========可以向下滚动==========
            //逐层查找触摸点所在的子View
            ViewGroup group = (ViewGroup) content;
            int childCount = group.getChildCount();
            PointF pointF = new PointF();
            // Children are walked from last to first, so the view drawn on top at the touch point
            // is checked first; views implementing the marker interface are skipped.
            while (childCount > 0) {
                View child = group.getChildAt(childCount - 1);
                if (!(child instanceof IAHSmartRefreshNotInterceptContentView)
                        && SmartUtil.isTransformedTouchPointInView(group, child, mActionEvent.x, mActionEvent.y, pointF)) {
                    if ("fixed".equals(child.getTag()) || "fixed-bottom".equals(child.getTag())) {
                        return false;
                    }
                    // The touch point is offset by pointF for the recursive call and restored
                    // after it, because mActionEvent is the same object the caller holds.
                    mActionEvent.offset(pointF.x, pointF.y);
                    boolean result = canRefresh(child, mActionEvent);
                    mActionEvent.offset(-pointF.x, -pointF.y);
                    return result;
                }
                childCount--;
            }
        }
        return true;
    }
}
