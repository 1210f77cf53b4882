// Stand-in for SmartRefreshLayout v1 (outside library): view helpers.
package com.scwang.smartrefresh.layout.util;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

public class SmartUtil {
    public static boolean canScrollVertically(View view, int direction) {
        return view != null && view.canScrollVertically(direction);
    }

    /** Whether (x, y) in the group's coordinates falls in the child; outLocalPoint gets the offset to the child's. */
    public static boolean isTransformedTouchPointInView(ViewGroup group, View child, float x, float y, PointF outLocalPoint) {
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        }
        float localX = x + group.getScrollX() - child.getLeft();
        float localY = y + group.getScrollY() - child.getTop();
        boolean inView = localX >= 0 && localY >= 0 && localX < child.getWidth() && localY < child.getHeight();
        if (inView && outLocalPoint != null) {
            outLocalPoint.set(localX - x, localY - y);
        }
        return inView;
    }
}
