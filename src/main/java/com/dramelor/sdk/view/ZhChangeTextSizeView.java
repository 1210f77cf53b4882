/*
 * Draws a horizontal slider and lets the user drag it to pick a value from 10 to 255, held in
 * lightx. onDraw derives the thumb position startx from lightx, so lightx is the real state.
 * onTouchEvent updates lightx from the finger and repaints, and setBright sets it from code. Every
 * drag step passes the new value to the optional OnchangeListener.
 */
package com.dramelor.sdk.view;

import common.util.DensityUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class ZhChangeTextSizeView extends View {

    public Context mContext;
    public int w, lineH;
    public int height, startx = 2, xuanzeqih;
    public Paint paintblack = new Paint(), paintorange = new Paint(), paintcircle = new Paint();

    public int min = 10;
    public int max = 255;
    public int lightx = 10;
    public boolean isChangeing = false;

    public interface OnchangeListener {
        void onChange(int precent);
    }

    public void setOnchangeListener(OnchangeListener onchangeListener) {
        this.onchangeListener = onchangeListener;
    }

    public OnchangeListener onchangeListener;

    public ZhChangeTextSizeView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ZhChangeTextSizeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public void initView() {
        paintblack.setColor(Color.parseColor("#666666"));
        paintblack.setAntiAlias(true);
        paintorange.setColor(Color.parseColor("#D75F53"));
        // Thumb diameter is 12dp minus 2dp on each side: 8dp, or 24px at density 3.
        xuanzeqih = DensityUtil.dp2px(mContext, 12) - DensityUtil.dp2px(mContext, 2) * 2;
        lineH = DensityUtil.dp2px(mContext, 2);
        paintcircle.setStyle(Paint.Style.STROKE);
        paintcircle.setStrokeWidth(DensityUtil.dp2px(mContext, 2));
        paintcircle.setColor(Color.parseColor("#D75F53"));
        paintcircle.setAntiAlias(true);
        paintorange.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        w = getMeasuredWidth();
        height = getMeasuredHeight();
        // 滑块位置按 lightx 在 10~255 区间内的比例计算，且不超出右边界
        startx = (lightx - 10) * w / (255 - 10);
        // For w = 980 and lightx = 255: 245 * 980 / 245 = 980, which is clamped to 980 - 24 = 956 at
        // density 3.
        if (startx > (w - xuanzeqih)) {
            startx = w - xuanzeqih;
        }
        // Paints the orange track from 2dp to the thumb's left edge, then the thumb outline
        // centred half a diameter right of startx, then the grey track from the thumb's right edge
        // to 2dp short of the right end. Both tracks are lineH tall and vertically centred.
        canvas.drawRect(DensityUtil.dp2px(mContext, 2), height / 2 - lineH / 2,
                startx, height / 2 + lineH / 2, paintorange);
        canvas.drawCircle(startx + xuanzeqih / 2, height / 2, xuanzeqih / 2, paintcircle);
        canvas.drawRect(startx
                + xuanzeqih, height / 2 - lineH / 2,
                w - DensityUtil.dp2px(mContext, 2), height / 2 + lineH / 2, paintblack);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getX();
                // A drag starts only if the press lands within 50px of the thumb on either side.
                // With startx 100 and a 24px thumb that is x from 50 to 174; presses elsewhere are
                // ignored.
                if (event.getX() >= startx - 50 && event.getX() <= (startx + xuanzeqih + 50)) {
                    isChangeing = true;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                event.getX();
                if (isChangeing) {

                    // This startx is overwritten by onDraw, which recomputes it from lightx on the
                    // repaint requested below.
                    startx = (int) event.getX() - xuanzeqih / 2;
                    // Maps x across the width onto 10..255 before clamping; x = 490 with w = 980
                    // gives 132.
                    lightx = (((int) ((255 - 10) * (event.getX()))) / w) + 10;
                    // A finger past either end is clamped: x = -20 with w = 980 gives -4900 / 980
                    // + 10 = 5, which is raised to 10.
                    if (lightx < 10) {
                        lightx = 10;
                    }
                    if (lightx > 255) {
                        lightx = 255;
                    }
                    invalidate();
                    if (onchangeListener != null) {
                        onchangeListener.onChange(lightx);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel and up both end the drag, so later moves change nothing until a new press
                // hits the thumb.
                isChangeing = false;
                break;

            case MotionEvent.ACTION_UP:
                isChangeing = false;

                break;
        }

        // Consuming every event, including presses that miss the thumb, keeps the following MOVE
        // and UP events coming to this view.
        return true;
    }

    public void setBright(int p) {
        // Values outside 10..255 are ignored, with no repaint and no listener call.
        if (p <= 255 && p >= 10) {
            lightx = p;
            invalidate();
        }
    }

    public ZhChangeTextSizeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }
}
