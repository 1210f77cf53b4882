/*
 * Replacement span that paints a background drawable behind its text and draws the text in white
 * over it. getSize measures the text, adds margins and paddings to get the span width, widens the
 * line's top and bottom by the vertical paddings, and caches width, ascent and descent. draw
 * relies on those cached values, so the width is -1 if getSize has not run. The vertical paddings
 * come from ScreenUtils.dp2px when the span is built, so ScreenUtils needs its context by then.
 */
package com.briretec.dinamicX.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import com.briretec.dinamicX.utils.ScreenUtils;

/**
 * Define the AHDx{@link DXBackgroundImageSpan}
 * 该方法使用了getSize函数，来设置背景Drawable的绘制高宽
 */

public class DXBackgroundImageSpan extends ReplacementSpan {
    private static final String TAG = "BgImagePaddingSpan";

    // 该值能调控垂直方向绘制背景的范围
    private int mTopPadding = ScreenUtils.dp2px(1.0F);
    /**
     * Both vertical paddings extend the background past the font's ascent and descent and are
     * added to the line's top and bottom in getSize.
     */
    private int mBottomPadding = ScreenUtils.dp2px(2.0F);

    /**
     * Margins inset the background horizontally within the span; paddings only add width and, on
     * the left, shift the text.
     */
    private int     mLeftMargin;
    private int mRightMargin;

    private Drawable mDrawable;

    // padding
    private int mLeftPadding;
    private int mRightPadding;

    // ② 自己计算宽度
    private int mWidth                  = -1;
    /**
     * Font descent and ascent saved by getSize for placing the background in draw.
     */
    private int mDescent                = 0;
    private int mAscent                 = 0;

    public DXBackgroundImageSpan(Drawable drawable) {
        mDrawable = drawable;
    }

    public void draw(Canvas canvas, int width, float x, int top, int baseline, int bottom, Paint paint) {
        if (mDrawable == null) {
            return;
        }
        // ③调整drawable的位置
        canvas.save();
        canvas.translate(x, top);
        // 设置背景绘制drawable的Bounds，下面设置高度的是为了更方便调整背景绘制范围
        int h = baseline - top;
        // Bounds are relative to the line top, with h the baseline offset: baseline 40, ascent
        // -30, descent 8 and paddings 3 and 6 in a 50px line give top max(7, 0) = 7 and bottom
        // min(54, 50) = 50.
        mDrawable.setBounds(mLeftMargin, Math.max(mAscent + h - mTopPadding, 0), width - mRightMargin, Math.min( h + mDescent + mBottomPadding, bottom - top));
        // 绘制
        mDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // ② 用不到这么复杂的东西，自己计算宽度就可以了.
        float backgroundStringWidth = paint.measureText(text, start, end);
        // Line metrics are widened only when the layout asks for them, and only top and bottom;
        // the cached ascent and descent below are read either way.
        if (fm != null) {
            paint.getFontMetricsInt(fm);
            fm.top -= mTopPadding;
            fm.bottom += mBottomPadding;
        }

        mDescent = paint.getFontMetricsInt().descent;
        mAscent = paint.getFontMetricsInt().ascent;
        // 为了更加方便调整Padding以及Margin，按照以下方式计算绘制范围
        mWidth = (int) backgroundStringWidth + mLeftMargin + mRightMargin + mLeftPadding + mRightPadding;

        // Text measuring 100.6px with margins 4 and 4 and paddings 6 and 6 gives 100 + 20 = 120.
        return mWidth;
    }

    public void setLeftMargin(int leftMargin) {
        mLeftMargin = leftMargin;
    }

    public void setLeftPadding (int padding) {
        this.mLeftPadding = padding;
    }

    public void setRightMargin(int rightMargin) {
        this.mRightMargin = rightMargin;
    }

    public void setRightPadding (int rightPadding) {
        this.mRightPadding = rightPadding;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The background is drawn first, so the text drawn next lies on top of it.
        draw(canvas, mWidth, x, top, y, bottom, paint);
        // Sets white on the Paint passed in, which keeps that color after this call.
        paint.setColor(Color.parseColor("#FFFFFF"));
        // x的更新值要考虑Margin和Padding
        canvas.drawText(text, start, end, x + mLeftMargin + mLeftPadding, y, paint);
    }
}
