/*
 * Adds a fixed gap under every row of a RecyclerView by setting the bottom offset each time the
 * list asks for a row's offsets.
 */
package com.dramelor.sdk.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given space (pixels) below each list row.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // No position is checked, so the last row gets the gap as well.
        outRect.bottom = space;
    }
}
