/*
 * Draws a row of dots, one per page, filling the dot at the current index with the focus color and
 * the others with the unfocus color plus an optional stroke ring. Banner drives it through
 * setTotal and setIndex, and judgeIndex keeps the index within [0, total - 1]. onMeasure sizes it
 * from the radius, gap, count and padding. Defaults are a 3dp radius and a 6dp gap, and XML
 * attributes can override them.
 */
package com.taobao.selvodor.view.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.briretec.client.uicore.R;

/**
 * Circle indicator,start from left to right ,1,2,3,....
 */
public class CircleIndicatorView extends View implements IIndicator {
    private int mTotal = 1;
    private int mIndex = 0;
    private int mRadius;
    private int mDiameter;
    private int mFocusColor = Color.parseColor("#FF00caab");
    private int mUnfocusColor = Color.parseColor("#7fffffff");
    private int mStrokeColor = Color.parseColor("#7f666666");
    private int mGapMargin;
    private Paint mPaint;
    private float mStrokeWidth = 0;

    public CircleIndicatorView(Context context) {
        this(context, null);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        // The cast truncates; at density 2.75, 3 × 2.75 = 8.25 becomes a radius of 8 and a
        // diameter of 16.
        mRadius = (int) (3 * getResources().getDisplayMetrics().density);
        mDiameter = (mRadius * 2);
        mGapMargin = (int) (6 * getResources().getDisplayMetrics().density);
        mPaint.setAntiAlias(true);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
            mFocusColor = typedArray.getColor(R.styleable.IndicatorView_uik_focusColor, mFocusColor);
            mUnfocusColor = typedArray.getColor(R.styleable.IndicatorView_uik_unfocusColor, mUnfocusColor);
            mStrokeColor = typedArray.getColor(R.styleable.IndicatorView_uik_strokeColor, mStrokeColor);
            mStrokeWidth = typedArray.getDimension(R.styleable.IndicatorView_uik_strokeWidth, mStrokeWidth);
            mPaint.setStrokeWidth(mStrokeWidth);
            mTotal = typedArray.getInt(R.styleable.IndicatorView_uik_total, 1);
            mIndex = typedArray.getInt(R.styleable.IndicatorView_uik_index, 0);
            // The index is clamped right after total and index are read, since the XML values may
            // disagree.
            judgeIndex();
            mRadius = typedArray.getDimensionPixelSize(R.styleable.IndicatorView_uik_indicatorRadius, mRadius);
            mDiameter = (mRadius * 2);

            mGapMargin = typedArray.getDimensionPixelSize(R.styleable.IndicatorView_uik_gapMargin, mGapMargin);
            typedArray.recycle();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        // With a single page no dots are drawn, though onMeasure still reserves room for one dot.
        if (mTotal > 1) {
            int centerX = mRadius + getPaddingLeft();
            int centerY = mRadius + getPaddingTop();
            for (int i = 0; i < mTotal; i++) {
                if (i == mIndex) {
                    mPaint.setColor(mFocusColor);
                    mPaint.setStyle(Paint.Style.FILL);
                    // Each dot is one diameter plus one gap further right. With radius 6, gap 18
                    // and no padding, the centers are at 6, 30 and 54.
                    canvas.drawCircle(centerX + (mDiameter + mGapMargin) * i, centerY, mRadius, mPaint);
                } else {
                    mPaint.setColor(mUnfocusColor);
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX + (mDiameter + mGapMargin) * i, centerY, mRadius, mPaint);
                    if (mStrokeWidth > 0) {
                        mPaint.setColor(mStrokeColor);
                        mPaint.setStyle(Paint.Style.STROKE);
                        // A stroke is centered on the circle's outline, so shrinking the radius by
                        // half the stroke width keeps the ring within the filled dot.
                        canvas.drawCircle(centerX + (mDiameter + mGapMargin) * i, centerY, mRadius - mStrokeWidth * 0.5f, mPaint);
                    }
                }
            }
        }
    }

    public int getGapMargin() {
        return mGapMargin;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getTotal() {
        return mTotal;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        // With an exact spec, the larger of the desired and given size wins. AT_MOST caps the
        // desired size, and UNSPECIFIED uses it as is.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = Math.max(getDesiredWidth(), widthSpecSize);
        } else {
            width = getDesiredWidth();
            if (widthSpecMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSpecSize);
            }
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = Math.max(getDesiredHeight(), heightSpecSize);
        } else {
            height = getDesiredHeight();
            if (heightSpecMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSpecSize);
            }
        }

        setMeasuredDimension(width, height);
    }

    /**
     * 获得所需要的宽度
     *
     * @return
     */
    private int getDesiredWidth() {
        // Dots plus the gaps between them; 3 dots with diameter 12 and gap 18 give 36 + 36 = 72px
        // before padding.
        int left = mDiameter * mTotal + (mTotal - 1) * mGapMargin + getPaddingLeft() + getPaddingRight();
        return left;
    }

    private int getDesiredHeight() {
        int height = mDiameter + getPaddingTop() + getPaddingBottom();
        return height;
    }

    public void setFocusColor(int focusColor) {
        this.mFocusColor = focusColor;
    }

    /**
     * Gap, radius, color and stroke setters only store values; they request no new layout or
     * redraw.
     */
    public void setGapMargin(int gapMargin) {
        this.mGapMargin = gapMargin;
    }

    @Override
    public void setIndex(int index) {
        this.mIndex = index;
        judgeIndex();
        invalidate();
    }

    public void setRadius(int radius) {
        this.mRadius = radius;
        this.mDiameter = radius * 2;
    }

    public void setStrokeColor(int strokeColor) {
        this.mStrokeColor = strokeColor;
    }

    public void setStrokeWidth(float mStrokeWidth) {
        this.mStrokeWidth = mStrokeWidth;
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    @Override
    public void setTotal(int total) {
        // Counts below 1 become 1. Layout is requested because the desired width depends on the
        // count.
        this.mTotal = total < 1 ? 1 : total;
        judgeIndex();
        requestLayout();
        invalidate();
    }

    public void setUnfocusColor(int unfocusColor) {
        this.mUnfocusColor = unfocusColor;
    }

    /**
     * The lower bound is checked first, then the upper bound. With total 1 and index 5, the index
     * ends at 0.
     */
    private void judgeIndex() {
        if (mIndex < 0) {
            mIndex = 0;
        }
        if (mTotal - 1 < mIndex) {
            mIndex = mTotal - 1;
        }
    }
}
