/*
 * Item decoration that adds space pixels around RecyclerView items, on the sides chosen by the
 * itemDecoration mode.
 */
package com.dramelor.sdk.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecorationMode extends RecyclerView.ItemDecoration {
    public int space;
    public ItemDecoration itemDecoration;
    public enum ItemDecoration{
        CENTER,TOP_CENTER_BOTTOM, TOP_CENTER, CENTER_BOTTOM, CENTER_LEFT_RIGHT_TOP_BOTTOM
    }

    /**
     * A null mode matches no branch in getItemOffsets and adds no offsets.
     */
    public SpacesItemDecorationMode(int space,ItemDecoration itemDecoration) {
        this.itemDecoration = itemDecoration;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (itemDecoration == ItemDecoration.CENTER) {
            // Every item except the last adapter position gets a bottom gap.
            if (parent.getChildPosition(view) != state.getItemCount() - 1) {
                outRect.bottom = space;
            }
        } else if (itemDecoration == ItemDecoration.TOP_CENTER_BOTTOM) {
            // First item gets space above and every item space below, so with space 8 each gap,
            // including both ends, is 8 px.
            if (parent.getChildPosition(view) == 0) {
                outRect.top = space;
            }
            outRect.bottom = space;
        } else if (itemDecoration == ItemDecoration.TOP_CENTER) {
            // TOP_CENTER puts the gap above every item, CENTER_BOTTOM below every item.
            outRect.top = space;
        } else if (itemDecoration == ItemDecoration.CENTER_BOTTOM) {
            outRect.bottom = space;
        } else if (itemDecoration == ItemDecoration.CENTER_LEFT_RIGHT_TOP_BOTTOM) {
            // Adds space on all four sides, so neighbouring items end up 2 * space apart.
            outRect.bottom = space;
            outRect.top = space;
            outRect.right = space;
            outRect.left = space;
        }
    }
}
