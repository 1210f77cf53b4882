/*
 * Sets item spacing for staggered grids, splitting the cross-axis gap among the spans so every
 * span keeps the same total padding. The span count is read from the layout manager on the first
 * offset request and kept afterwards. Full-span items get no cross-axis spacing, and get trailing
 * spacing only when they are the last item in the adapter state.
 */
package com.briretec.client.view.recyclerview.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * @className: AHStaggeredGridSpaceDecoration
 * @description: 针对{@link StaggeredGridLayoutManager}及其子类的item间隔;
 * 左右和上下的间隔在构造方法中确定, spanCount在首次计算时从LayoutManager获取
 */
public class AHStaggeredGridSpaceDecoration extends AHBaseSpaceDecoration {

    private static final String TAG = "AHStaggeredGridSpaceDecoration";

    /**
     * Sentinel marking that spanCount has not been read yet.
     */
    private static final int SPAN_COUNT_INIT = -1;
    private final int horizontalSpace;
    private final int verticalSpace;
    private int spanCount = SPAN_COUNT_INIT;

    public AHStaggeredGridSpaceDecoration(int orientation, int space) {
        this(orientation, false, space);
    }

    public AHStaggeredGridSpaceDecoration(int orientation, boolean includeEdge, int space) {
        this(orientation, includeEdge, space, space);
    }

    public AHStaggeredGridSpaceDecoration(int orientation, int horizontalSpace, int verticalSpace) {
        this(orientation, false, horizontalSpace, verticalSpace);
    }

    public AHStaggeredGridSpaceDecoration(int orientation, boolean includeEdge, int horizontalSpace, int verticalSpace) {
        super(orientation, includeEdge);
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state, int orientation, boolean includeEdge) {
        // The cast throws if the RecyclerView uses another layout manager, so this decoration
        // needs a StaggeredGridLayoutManager.
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) parent.getLayoutManager();
        // 只会运行一次, 用来获取spanCount
        if (spanCount == SPAN_COUNT_INIT) {
            spanCount = layoutManager.getSpanCount();
        }
        int totalSpanWidth = horizontalSpace;
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        boolean isFullSpan = layoutParams.isFullSpan();
        int spanIndex;
        boolean isLastItem;
        // 垂直方向滚动
        if (orientation == OrientationHelper.VERTICAL) {
            // 如果不是占全部的, 那么需要设置左右间距
            // 只有非占满全部的情况下才计算item左右间距
            if (!isFullSpan) {
                spanIndex = layoutParams.getSpanIndex();
                if (includeEdge) {
                    // With edges, outer sides get the full space and inner gaps add up to it:
                    // space 30 and 3 spans give left/right 30/10, 20/20, 10/30, so each gap is
                    // 10+20 = 30; multiplying before dividing keeps integer rounding small.
                    outRect.left = totalSpanWidth - spanIndex * totalSpanWidth / spanCount;
                    outRect.right = (spanIndex + 1) * totalSpanWidth / spanCount;
                } else {
                    // Without edges the outer sides get zero: space 30 and 3 spans give 0/20,
                    // 10/10, 20/0, so each inner gap is 20+10 = 30.
                    outRect.left = spanIndex * totalSpanWidth / spanCount;
                    outRect.right = totalSpanWidth - (spanIndex + 1) * totalSpanWidth / spanCount;
                }
            }
            // 是否是最后一个
            isLastItem = layoutParams.getViewLayoutPosition() == state.getItemCount() - 1;
            // 如果非占满全部或者占满全部且是最后一个, 则需要加上底部间隔
            if (!isFullSpan || isLastItem) {
                outRect.bottom = verticalSpace;
            }
        } else {
            // 如果不是占全部的, 那么需要设置上下间距
            if (!isFullSpan) {
                spanIndex = layoutParams.getSpanIndex();
                if (includeEdge) {
                    // Same split as the vertical branch, applied to top and bottom with
                    // verticalSpace.
                    outRect.top = verticalSpace - spanIndex * verticalSpace / spanCount;
                    outRect.bottom = (spanIndex + 1) * verticalSpace / spanCount;
                } else {
                    outRect.top = spanIndex * verticalSpace / spanCount;
                    outRect.bottom = verticalSpace - (spanIndex + 1) * verticalSpace / spanCount;
                }
            }
            isLastItem = layoutParams.getViewLayoutPosition() == state.getItemCount() - 1;
            if (!isFullSpan || isLastItem) {
                outRect.right = horizontalSpace;
            }
        }
    }
}
