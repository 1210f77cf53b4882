/*
 * A RecyclerView whose height can be capped. The cap comes from the maxHeight layout attribute or
 * from setMaxHeight. onMeasure turns a positive cap into an AT_MOST height spec before
 * RecyclerView measures, so the list wraps its content up to that height.
 */
package com.briretec.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.briretec.client.uicore.R;

/**
 * MaxHeightRecyclerView
 */
public class MaxHeightRecyclerView extends RecyclerView {

    private int mMaxHeight;

    public MaxHeightRecyclerView(Context context) {
        this(context, null);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        // The default passed is mMaxHeight, which is still 0 here, so a missing attribute leaves
        // the cap off. getLayoutDimension can also return the negative MATCH_PARENT or
        // WRAP_CONTENT values, and those fail the positive check in onMeasure too.
        mMaxHeight = a.getLayoutDimension(R.styleable.MaxHeightRecyclerView_maxHeight, mMaxHeight);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's spec is replaced outright. With a 300px cap the list gets AT_MOST 300, even
        // if the parent offered EXACTLY 500.
        if (mMaxHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * No requestLayout follows, so a new value takes effect at the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

}
