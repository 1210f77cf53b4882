/*
 * Swipeable list row. The layout takes over a touch once the finger moves more than 24 pixels
 * sideways, then moves the front child with the finger, clamped between closed (0) and fully open
 * (minus the back child's width). On release it settles open or closed depending on whether the
 * front is past halfway. open and close notify the listener only when the state actually changes.
 */
package com.dramelor.sdk.adapter.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row whose front (last child) slides left to show the actions behind it (first child).
 * Its listener hears when the row opens, closes and slides.
 */
public class SwipeRevealLayout extends FrameLayout {

    public interface SwipeListener {
        void onOpened(SwipeRevealLayout view);

        void onClosed(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    private SwipeListener listener;
    private boolean opened;
    /**
     * X position of the last ACTION_DOWN; moves are measured from it.
     */
    private float downX;

    public SwipeRevealLayout(Context context) {
        super(context);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    private View front() {
        return getChildAt(getChildCount() - 1);
    }

    private int revealWidth() {
        // With only one child there is nothing behind the front, so the reveal width is 0 and the
        // row cannot open.
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        front().setTranslationX(-revealWidth());
        if (!opened) {
            opened = true;
            if (listener != null) {
                listener.onOpened(this);
            }
        }
    }

    public void close(boolean animation) {
        front().setTranslationX(0);
        if (opened) {
            opened = false;
            if (listener != null) {
                listener.onClosed(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        // Only a sideways move of more than 24 pixels takes the touch from the children; taps and
        // small moves still reach them.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 24;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Starts from the current resting place and clamps to [-width, 0]. For example,
                // with width 200: closed with dx -50 gives -50 and onSlide 0.25; open with dx +30
                // gives -170.
                float shift = Math.max(-revealWidth(), Math.min(0, (opened ? -revealWidth() : 0) + dx));
                front().setTranslationX(shift);
                if (listener != null && revealWidth() > 0) {
                    listener.onSlide(this, -shift / revealWidth());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past halfway opens the row: with width 200, -120 < -100 opens it, while -80
                // closes it.
                if (front().getTranslationX() < -revealWidth() / 2f) {
                    open(true);
                } else {
                    close(true);
                }
                return true;
            default:
                return true;
        }
    }
}
