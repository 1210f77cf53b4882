/*
 * An image view from the project's URL image view that can size its height from its width using a
 * height-to-width ratio. The ratio comes from the aspectRatio attribute or from setAspectRatio.
 * onMeasure applies it only when the ratio is positive and the width spec is bounded; otherwise
 * the parent measures. An optional listener is told of every size change.
 */
package com.taobao.alijk.view.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.taobao.alijk.ui.R;
import com.taobao.selvodor.view.widget.JKUrlImageView;

public class RatioImageView extends JKUrlImageView {

    private float aspectRatio = 0;
    private OnSizeChangedListener onSizeChangedListener;

    public RatioImageView(Context context) {
        super(context);
        init(null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attr) {
        Context context = getContext();
        // Without attributes the ratio stays 0, which leaves normal measurement in effect.
        if (null == attr || null == context) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.RatioImageView);
        if (a == null) {
            return;
        }

        aspectRatio = a.getFloat(R.styleable.RatioImageView_aspectRatio, 0.0f);
        a.recycle();

    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * 设置高宽比（高/宽）
     */
    public void setAspectRatio(float ratio) {
        // Non-positive or unchanged values are ignored, so a ratio once set cannot be cleared back
        // to 0 here.
        if (ratio > 0 && aspectRatio != ratio) {
            aspectRatio = ratio;
            invalidate();
            requestLayout();
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        onSizeChangedListener = listener;
    }

    @SuppressLint("NewApi")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        // With no ratio or an UNSPECIFIED width, nothing bounds the width, so the parent class
        // measures normally.
        if (aspectRatio <= 0 || modeW != MeasureSpec.AT_MOST && modeW != MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        int w = paddingLeft + paddingRight;
        // With an EXACTLY spec this becomes the given width. For example, 1080 with no padding and
        // ratio 0.32 gives a height of (int)(1080 * 0.32) = 345. Under AT_MOST the requested size
        // is just the padding, unless the limit is smaller.
        w = resolveSizeAndState(w, widthMeasureSpec, 0);
        int pw = w - paddingLeft - paddingRight;
        int ph = (int) (pw * aspectRatio);
        int h = ph + paddingTop + paddingBottom;
        setMeasuredDimension(w, h);
    }

    /**
     * Works like View.resolveSizeAndState. UNSPECIFIED keeps the requested size, AT_MOST caps it
     * at the spec size and flags MEASURED_STATE_TOO_SMALL when capped, and EXACTLY uses the spec
     * size. The child's state bits are then merged in.
     */
    public static int resolveSizeAndState(int size, int measureSpec, int childMeasuredState) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                if (specSize < size) {
                    result = specSize | MEASURED_STATE_TOO_SMALL;
                } else {
                    result = size;
                }
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result | (childMeasuredState & MEASURED_STATE_MASK);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(RatioImageView v, int w, int h, int oldw, int oldh);
    }
}
