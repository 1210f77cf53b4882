/*
 * ListView that measures itself at its full content height, so it can sit inside a scroll view
 * without clipping.
 */
package com.briretec.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 用于解决ScrollView包ListView滚动不到底导致显示不全问题
 */

public class AHListView extends ListView {

    public AHListView(Context context) {
        super(context);
    }

    public AHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // An AT_MOST spec with a huge size makes ListView measure all rows. Shifting right by two
        // keeps the size within the bits MeasureSpec leaves for size, since the top two hold the
        // mode.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
