package com.briretec.client.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The outer list of a nested page: when it can scroll no further down, the rest of a fling or
 * drag goes to the inner list the helper names. The nest mode (1: tabs fixed at the top, 0: normal) is kept for the page.
 */
public class AHNestedParentRecyclerView2 extends AHLoadMoreRecyclerView {

    public interface ChildRecyclerViewHelper {
        RecyclerView getCurRecyclerView();
    }

    private ChildRecyclerViewHelper childRecyclerViewHelper;
    private int nestMode;

    public AHNestedParentRecyclerView2(@NonNull Context context) {
        this(context, null);
    }

    public AHNestedParentRecyclerView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildRecyclerViewHelper(ChildRecyclerViewHelper helper) {
        childRecyclerViewHelper = helper;
    }

    public void setNestMode(int nestMode) {
        this.nestMode = nestMode;
    }

    public int getNestMode() {
        return nestMode;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        RecyclerView child = childRecyclerViewHelper == null ? null : childRecyclerViewHelper.getCurRecyclerView();
        if (velocityY > 0 && child != null && !canScrollVertically(1)) {
            return child.fling(velocityX, velocityY);
        }
        return super.fling(velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        if (dy > 0 && canScrollVertically(1)) {
            scrollBy(0, dy);
            consumed[1] = dy;
            return;
        }
        super.onNestedPreScroll(target, dx, dy, consumed);
    }
}
