package com.briretec.scan.widget.delegate;

import android.animation.ValueAnimator;

/**
 * Zooms the camera in steps from a start value to a target, for a code that looks too small.
 */
public class AHAutoZoomOperator {

    public interface IZoomBack {
        void setZoom(int value);
    }

    private final IZoomBack zoomBack;
    private ValueAnimator animator;

    public AHAutoZoomOperator(IZoomBack zoomBack) {
        this.zoomBack = zoomBack;
    }

    public void startAutoZoom(int target, int start) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(start, target);
        animator.setDuration(300);
        animator.addUpdateListener(a -> zoomBack.setZoom((int) a.getAnimatedValue()));
        animator.start();
    }
}
