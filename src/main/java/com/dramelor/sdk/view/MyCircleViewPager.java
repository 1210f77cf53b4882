/*
 * Draws a row of page-indicator dots, one per page, with the current page in the selected colour
 * and the others in the translucent unselected colour. setIndex and setConnt change this state and
 * call invalidate, and onDraw recomputes the dot positions from the measured size on every pass.
 */
package com.dramelor.sdk.view;

import common.util.DensityUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MyCircleViewPager extends View {
    public Context context;
    public int pading ;
    public Paint paint = new Paint();
    public int index = 0;
    public int length = 3;
    public String selectColor = "#ffffff" ;
    public String  unselectColor = "#50ffffff";

    public int w = 0;
    public int h_2 = 0;

    public int  jiaodu = 4;      //圆点半径
    public int endx = 0;
    public int endh = 0;



    public MyCircleViewPager(@NonNull Context context) {
        super(context);
        this.context = context;
        // Spacing unit in pixels; dot centres are 2 * pading apart, which is 16 dp.
        pading = DensityUtil.dpToPx(context, 8);
        setWillNotDraw(false);
    }

    public MyCircleViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        pading = DensityUtil.dpToPx(context, 8);
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        w = getMeasuredWidth();
        h_2 = getMeasuredHeight();

        // The dots end at 90% of the width and are centred vertically. The integer division
        // truncates first, so a width of 1005 gives 100 * 9 = 900.
        endx = w /10 * 9;
        endh = h_2 / 2;

        // Dots are placed right to left from endx: with length 3, dot 0 sits at endx - 4 * pading,
        // dot 1 at endx - 2 * pading and dot 2 at endx.
        for (int i = 0; i < length; i++) {
            if(i == index){
                paint.setColor(Color.parseColor(selectColor));
                // The radius is jiaodu dp, 4 dp by default, converted to pixels on each draw.
                canvas.drawCircle(endx - (length-i-1) * pading * 2, endh, DensityUtil.dpToPx(context,jiaodu), paint);
            }else{
                paint.setColor(Color.parseColor(unselectColor));
                canvas.drawCircle(endx - (length-i-1) * pading * 2, endh, DensityUtil.dpToPx(context,jiaodu), paint);
            }
        }
    }

    /**
     * index is not range-checked; a value outside 0 to length - 1 draws every dot in the
     * unselected colour.
     */
    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    public void setConnt(int length) {
        this.length = length;
        invalidate();
    }

}
