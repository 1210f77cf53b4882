/*
 * Base for RecyclerView spacing decorations: the scroll orientation and whether outer edges get
 * spacing are fixed at construction. The framework callback forwards every offset request, with
 * those two values added, to an abstract overload that subclasses implement to fill outRect.
 */
package com.briretec.client.view.recyclerview.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * @className: AHBaseSpaceDecoration
 * @description: 间隔基类, 需要构造方法中传入当前使用的方向:
 * {@link androidx.recyclerview.widget.OrientationHelper#HORIZONTAL}还是{@link androidx.recyclerview.widget.OrientationHelper#VERTICAL}, 具体使用见子类
 */
public abstract class AHBaseSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final boolean includeEdge;

    public AHBaseSpaceDecoration(int orientation, boolean includeEdge) {
        this.orientation = orientation;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Passing the stored values as arguments lets subclasses use them without accessors to the
        // private fields.
        getItemOffsets(outRect, view, parent, state, orientation, includeEdge);
    }

    public abstract void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state, int orientation, boolean includeEdge);
}
