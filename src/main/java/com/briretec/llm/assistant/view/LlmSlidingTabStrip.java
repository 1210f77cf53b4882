package com.briretec.llm.assistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside LlmSlidingTabLayout. It draws a bottom border, optional dividers between
 * tabs, and the selection indicator, which follows the page scroll (position plus offset toward
 * the next tab).
 */
class LlmSlidingTabStrip extends LinearLayout {
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF00CAAB;

    private final Paint mBorderPaint = new Paint();
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint();
    private final float mDensity;

    private int mBottomBorderHeight;
    private int mIndicatorHeight;
    private int mIndicatorRadius;
    private float mIndicatorWidthPx;
    private int mIndicatorPaddingOneSide;
    private int[] mIndicatorColors = {DEFAULT_INDICATOR_COLOR};
    private int[] mDividerColors;
    private final SparseIntArray mPositionIndicatorColors = new SparseIntArray();
    private LlmSlidingTabLayout.TabColorizer mCustomTabColorizer;

    private int mSelectedPosition;
    private float mSelectionOffset;

    LlmSlidingTabStrip(Context context) {
        super(context);
        setWillNotDraw(false);
        mDensity = getResources().getDisplayMetrics().density;
        mIndicatorHeight = (int) (3 * mDensity);
        mBorderPaint.setColor(0x1A000000);
        mDividerPaint.setStrokeWidth(mDensity);
    }

    void setCustomTabColorizer(LlmSlidingTabLayout.TabColorizer customTabColorizer) {
        mCustomTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        mCustomTabColorizer = null;
        mIndicatorColors = colors;
        invalidate();
    }

    /** A colour for one tab's indicator, over the other settings. */
    void setIndicatorColor(int position, int color) {
        mPositionIndicatorColors.put(position, color);
        invalidate();
    }

    void setDividerColors(int... colors) {
        mDividerColors = colors;
        invalidate();
    }

    void setCustomBottomBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    void setCustomBottomBorderHeight(int height) {
        mBottomBorderHeight = height;
        invalidate();
    }

    void setCustomIndicatorHeight(int height) {
        mIndicatorHeight = height;
        invalidate();
    }

    void setIndicatorRadius(int radius) {
        mIndicatorRadius = radius;
        invalidate();
    }

    /** A fixed indicator width, centred under the tab; 0 makes it as wide as the tab. */
    void setIndicatorWidthPx(float width) {
        mIndicatorWidthPx = width;
        invalidate();
    }

    void setSelectedIndicatorPaddingOneSide(int padding) {
        mIndicatorPaddingOneSide = padding;
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    private int indicatorColor(int position) {
        int given = mPositionIndicatorColors.get(position, 0);
        if (given != 0) return given;
        if (mCustomTabColorizer != null) return mCustomTabColorizer.getIndicatorColor(position);
        return mIndicatorColors[position % mIndicatorColors.length];
    }

    private static int blend(int from, int to, float ratio) {
        float inverse = 1f - ratio;
        int a = (int) (((from >>> 24) & 0xFF) * inverse + ((to >>> 24) & 0xFF) * ratio);
        int r = (int) (((from >> 16) & 0xFF) * inverse + ((to >> 16) & 0xFF) * ratio);
        int g = (int) (((from >> 8) & 0xFF) * inverse + ((to >> 8) & 0xFF) * ratio);
        int b = (int) ((from & 0xFF) * inverse + (to & 0xFF) * ratio);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int childCount = getChildCount();
        if (childCount > 0 && mSelectedPosition >= 0 && mSelectedPosition < childCount) {
            View selected = getChildAt(mSelectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            int color = indicatorColor(mSelectedPosition);
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                View next = getChildAt(mSelectedPosition + 1);
                color = blend(color, indicatorColor(mSelectedPosition + 1), mSelectionOffset);
                left = mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left;
                right = mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right;
            }
            if (mIndicatorWidthPx > 0) {
                float center = (left + right) / 2;
                left = center - mIndicatorWidthPx / 2;
                right = center + mIndicatorWidthPx / 2;
            } else {
                left += mIndicatorPaddingOneSide;
                right -= mIndicatorPaddingOneSide;
            }
            mIndicatorPaint.setColor(color);
            canvas.drawRoundRect(new RectF(left, height - mIndicatorHeight, right, height),
                    mIndicatorRadius, mIndicatorRadius, mIndicatorPaint);
        }
        if (mBottomBorderHeight > 0) {
            canvas.drawRect(0, height - mBottomBorderHeight, getWidth(), height, mBorderPaint);
        }
        if (mDividerColors != null || mCustomTabColorizer != null) {
            int top = height / 4;
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                mDividerPaint.setColor(mCustomTabColorizer != null ? mCustomTabColorizer.getDividerColor(i)
                        : mDividerColors[i % mDividerColors.length]);
                canvas.drawLine(child.getRight(), top, child.getRight(), height - top, mDividerPaint);
            }
        }
    }
}
