/*
 * Grid cell image view that is always square, its height forced to the measured width, and that
 * shows selection by tinting itself.
 */
package com.taobao.selvodor.album.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomGridItemView extends ImageView {

    public CustomGridItemView(Context context) {
        super(context);
    }

    public CustomGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reuses the width for the height, so a 120-pixel-wide cell measures 120 by 120.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    /**
     * 设置ColorFilter(实现选中的效果)
     */
    public void select(boolean isSelect) {
        if (isSelect) {
            // Lays a translucent dark gray filter over the image. Passing false removes it.
            setColorFilter(Color.argb(64, 32, 32, 32));
        } else {
            setColorFilter(null);
        }
    }
}
