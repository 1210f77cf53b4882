/*
 * Draws a horizontal line that sweeps from the top to the bottom of a rectangle on a repeating
 * two-second animation, using the finder's rectangle when a finder is set and the whole view
 * otherwise. Each animation frame stores its fraction in progress and redraws, and onDraw reads
 * that fraction.
 */
package com.briretec.scan.widget.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan line that sweeps down the finder's square while the camera scans.
 */
public class ScanRayView extends View {
    private final Paint rayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScaleFinderView finderView;
    private ValueAnimator animator;
    private float progress;

    public ScanRayView(Context context) {
        this(context, null);
    }

    public ScanRayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rayPaint.setColor(Color.parseColor("#1E6FFF"));
        // Three density-independent pixels turned into pixels, so 9 px at density 3.
        rayPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setFinderView(ScaleFinderView finder) {
        finderView = finder;
    }

    public void startScaleAnimation() {
        // Cancels any earlier animator first, so two animators never write progress at once.
        stopScaleAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopScaleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stopped or never-started ray draws nothing.
        if (animator == null) {
            return;
        }
        Rect r = finderView != null ? finderView.getFinderRect() : new Rect(0, 0, getWidth(), getHeight());
        // With top 100, bottom 500 and progress 0.25, the line sits at y 200.
        float y = r.top + (r.bottom - r.top) * progress;
        canvas.drawLine(r.left, y, r.right, y, rayPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator repeats forever, so it is cancelled here to stop it redrawing a detached
        // view.
        stopScaleAnimation();
        super.onDetachedFromWindow();
    }
}
