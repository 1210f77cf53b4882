/*
 * FrameLayout that caps its measured height at the maximum given through setMaxHeight.
 */
package com.briretec.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 拥有最大高度限制的容器
 */

public class AHMaxHeightContainer extends FrameLayout {

    /**
     * Zero until setMaxHeight is called, which caps the limit below at zero.
     */
    private int mMaxHeight;

    public AHMaxHeightContainer(@NonNull Context context) {
        super(context);
    }

    public AHMaxHeightContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AHMaxHeightContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If the parent offers 800 and the maximum is 500, the limit is 500, and children are
        // measured AT_MOST 500.
        int limit = Math.min(MeasureSpec.getSize(heightMeasureSpec), mMaxHeight);
        int newHeight;
        ViewGroup.LayoutParams params = getLayoutParams();
        // A fixed layout height within the maximum is used exactly. With a height of 300 and a
        // maximum of 500, the spec is EXACTLY 300.
        if (params != null && (params.height > 0 && params.height <= mMaxHeight)) {
            newHeight = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else {
            newHeight = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, newHeight);
    }

    public void setMaxHeight(int maxHeight) {
        // Non-positive or unchanged values are ignored, so no needless layout pass is requested.
        if (maxHeight > 0 && maxHeight != mMaxHeight) {
            mMaxHeight = maxHeight;
            requestLayout();
        }
    }
}
