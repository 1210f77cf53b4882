/*
 * Reads touches without moving the content: onInterceptTouchEvent records a down inside the edge
 * zone in downX (-1 for none) and claims the next move, then onTouchEvent finishes the activity on
 * a long enough lift.
 */
package com.dramelor.sdk.view.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps a screen's content: a drag from the tracked edge (1 = left) across a third of the width
 * closes the screen.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;

    private final Activity activity;
    private boolean enabled = true;
    private int edgeFlags = EDGE_LEFT;
    private float downX = -1;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public void setEnableGesture(boolean enabled) {
        this.enabled = enabled;
    }

    public void scrollToFinishActivity() {
        activity.finish();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled || (edgeFlags & EDGE_LEFT) == 0) {
            return false;
        }
        // The edge zone is twice the system's scaled edge slop, measured from the left side.
        int edge = ViewConfiguration.get(getContext()).getScaledEdgeSlop() * 2;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX() <= edge ? ev.getX() : -1;
        }
        // Any move after such a down is claimed, whatever its direction.
        return downX >= 0 && ev.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (downX < 0) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Example: a width of 1080 gives a threshold of 360; a down at 10 lifted at 400
            // travels 390 and closes the screen.
            if (ev.getX() - downX > getWidth() / 3f) {
                scrollToFinishActivity();
            }
            // Cleared after each lift so the next gesture starts fresh.
            downX = -1;
        }
        return true;
    }
}
