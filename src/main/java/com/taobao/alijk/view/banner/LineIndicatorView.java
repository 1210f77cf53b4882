/*
 * Draws a row of small rounded bars, one per page, with the bar at the current index painted in
 * the focus colour. Size and colours come from styled attributes or defaults scaled by screen
 * density. onMeasure sizes the view from bar count, bar size, gaps and padding, and onDraw lays
 * the bars left to right from the padding edge. setTotal and setIndex are the paging calls from
 * IIndicator. Both clamp the index into range and redraw.
 */
package com.taobao.alijk.view.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.taobao.alijk.ui.R;

/**
 * 轮播图下面线形轮播指示器
 * 指示器的item之间需要外加间隔
 */
public class LineIndicatorView extends View implements IIndicator {

    private int mTotal = 1;
    private int mIndex = 0;

    private int mFocusColor = Color.parseColor("#00caab");//激活的颜色
    private int mUnfocusColor = Color.parseColor("#7fffffff");//普通的颜色
    /**
     * Default bar width is 6dp, height 1.5dp and gap 6dp, converted to whole pixels by truncation.
     * At density 3 that gives 18, 4 and 18.
     */
    private int mWidth = (int) (getResources().getDisplayMetrics().density * 6);//每个item的宽度
    private int mHeight = (int) (getResources().getDisplayMetrics().density * 1.5);//每个item的高度
    private int mGapMargin = (int) (getResources().getDisplayMetrics().density * 6);//间隔

    private Paint mPaint;
    private RectF mRectF;

    public LineIndicatorView(Context context) {
        this(context, null);
    }

    public LineIndicatorView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public LineIndicatorView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mRectF = new RectF();

        if (attr != null) {
            TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.IndicatorView);
            mFocusColor = ta.getColor(R.styleable.IndicatorView_uik_focusColor, mFocusColor);
            mUnfocusColor = ta.getColor(R.styleable.IndicatorView_uik_unfocusColor, mUnfocusColor);
            // Bar count and current index come from the shared IndicatorView attributes, and the
            // index is clamped before first use.
            mTotal = ta.getInt(R.styleable.IndicatorView_uik_total, 1);
            mIndex = ta.getInt(R.styleable.IndicatorView_uik_index, 0);
            judgeIndex();

            TypedArray lta = context.obtainStyledAttributes(attr, R.styleable.LineIndicatorView);
            mWidth = lta.getDimensionPixelSize(R.styleable.LineIndicatorView_uik_indicatorWidth, mWidth);

            mHeight = lta.getDimensionPixelSize(R.styleable.LineIndicatorView_uik_indicatorHeight, mHeight);
            lta.recycle();

            // Read before ta is recycled, because it belongs to the IndicatorView set, not to lta.
            mGapMargin = ta.getDimensionPixelSize(R.styleable.IndicatorView_uik_gapMargin, mGapMargin);
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);

        int w;
        int h;

        if (modeW == MeasureSpec.EXACTLY) {
            // An exact spec never shrinks the view below the width the bars need, so the bars are
            // not clipped. AT_MOST caps the desired size at the limit.
            w = Math.max(getDesiredWidth(), sizeW);
        } else {
            w = getDesiredWidth();
            if (modeW == MeasureSpec.AT_MOST) {
                w = Math.min(w, sizeW);
            }
        }

        if (modeH == MeasureSpec.EXACTLY) {
            h = Math.max(getDesiredHeight(), sizeH);
        } else {
            h = getDesiredHeight();
            if (modeH == MeasureSpec.AT_MOST) {
                h = Math.min(h, sizeH);
            }
        }
        setMeasuredDimension(w, h);
    }

    private int getDesiredHeight() {
        return mHeight + getPaddingTop() + getPaddingBottom();
    }

    private int getDesiredWidth() {
        // Bars plus one gap between each pair plus horizontal padding. For example, 5 bars of 18
        // with gaps of 18 give 90 + 72 = 162 before padding.
        return mWidth * mTotal + (mTotal - 1) * mGapMargin + getPaddingLeft() + getPaddingRight();
    }

    /**
     * Keeps mIndex within 0..mTotal-1, pulling an over-large index down to the last bar.
     */
    private void judgeIndex() {
        if (mIndex < 0) {
            mIndex = 0;
        }
        if (mTotal - 1 < mIndex) {
            mIndex = mTotal - 1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        // A single page draws no bars, matching the banner hiding its indicator for one item.
        if (mTotal <= 1) {
            return;
        }

        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();

        // Bar centres start half a bar width in from the left padding, and the vertical centre is
        // half a bar height below the top padding.
        int startX = paddingLeft + mWidth / 2; // 开始的绘制的X轴位置
        int startY = paddingTop + mHeight / 2; // 开始的绘制的y轴位置

        for (int i = 0; i < mTotal; i++) {
            if (i == mIndex) {
                mPaint.setColor(mFocusColor);
            } else {
                mPaint.setColor(mUnfocusColor);
            }
            // Each following bar centre moves by one bar width plus one gap.
            float left = startX + (mWidth + mGapMargin) * i;
            float top = startY;
            mRectF.left = left - mWidth / 2f;
            mRectF.top = top - mHeight / 2f;
            mRectF.right = left + mWidth / 2f;
            mRectF.bottom = top + mHeight / 2f;
            // A corner radius of half the height gives each bar fully rounded ends.
            float r = mHeight / 2f;
            canvas.drawRoundRect(mRectF, r, r, mPaint);
        }
    }

    public int getTotal() {
        return mTotal;
    }

    @Override
    public void setTotal(int total) {
        // Non-positive counts become 1. The layout is requested because the desired width depends
        // on the count.
        if (total <= 0) {
            total = 1;
        }
        mTotal = total;
        judgeIndex();
        requestLayout();
        invalidate();
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    public void setIndex(int index) {
        mIndex = index;
        judgeIndex();
        invalidate();
    }

    /**
     * These setters only store the value; the change shows after the next invalidate or layout
     * triggered elsewhere.
     */
    public void setFocusColor(int color) {
        mFocusColor = color;
    }

    public void setUnfocusColor(int color) {
        mUnfocusColor = color;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getGapMargin() {
        return mGapMargin;
    }

    public void setGapMargin(int gapMargin) {
        mGapMargin = gapMargin;
    }

    @Override
    public View getView() {
        return this;
    }

}
