/*
 * Sets item spacing for linear lists: in vertical orientation each item gets space below it,
 * otherwise space to its right, and with includeEdge the two sides across the scroll direction
 * also get space.
 */
package com.briretec.client.view.recyclerview.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * @className: AHLinearSpaceDecoration
 * @description: 针对{@link androidx.recyclerview.widget.LinearLayoutManager}及其子类的item间隔;
 */
public class AHLinearSpaceDecoration extends AHBaseSpaceDecoration {

    private static final String TAG = "AHLinearSpaceDecoration";

    private final int space;

    public AHLinearSpaceDecoration(int orientation, int space) {
        this(orientation, false, space);
    }

    public AHLinearSpaceDecoration(int orientation, boolean includeEdge, int space) {
        super(orientation, includeEdge);
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state, int orientation, boolean includeEdge) {
        if (orientation == OrientationHelper.VERTICAL) {
            if (includeEdge) {
                // Only the cross-axis sides are padded here; top is never set, so the first item
                // gets no leading space along the scroll axis.
                outRect.right = outRect.left = space;
            }
            outRect.bottom = space;
        } else {
            if (includeEdge) {
                outRect.bottom = outRect.top = space;
            }
            outRect.right = space;
        }
    }
}
