/*
 * Tracks one pull at a time through the dragging index and the refreshing flag.
 * onInterceptTouchEvent claims a move once it passes the touch slop toward a side that has a
 * header and where the child can scroll no further. onTouchEvent then shifts the child by
 * translationX, clamped to that side, and reports the pull ratio to the header. On release the
 * layout either starts refreshing, which blocks all touch handling until onRefreshComplete, or
 * resets at once.
 */
package com.briretec.client.view.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Wraps one horizontally scrolling child. Dragging past the child's start or end pulls out the
 * header set for that side; releasing it once it is fully out calls the refresh callback, and
 * onRefreshComplete puts the child back.
 */
public class HorizontalRefreshLayout extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    @IntDef({LEFT, RIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
    }

    /**
     * Indexed by LEFT and RIGHT. A side stays null until setRefreshHeader fills it, and a null
     * header is what keeps that side from being pulled.
     */
    private final RefreshHeader[] headers = new RefreshHeader[2];
    private final View[] headerViews = new View[2];
    private RefreshCallBack refreshCallback;
    private final int touchSlop;
    private float downX;
    private float lastX;
    /**
     * -1 while no side is being pulled, otherwise LEFT or RIGHT; onTouchEvent drives the header
     * this selects.
     */
    private int dragging = -1;
    private boolean refreshing;

    public HorizontalRefreshLayout(Context context) {
        this(context, null);
    }

    public HorizontalRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The orientation is used directly as an array index, so it must be LEFT or RIGHT.
     */
    public void setRefreshHeader(RefreshHeader header, @Orientation int orientation) {
        headers[orientation] = header;
        View view = header.getView(this);
        headerViews[orientation] = view;
        view.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.gravity = orientation == LEFT ? android.view.Gravity.START : android.view.Gravity.END;
        addView(view, lp);
    }

    public void setRefreshCallback(RefreshCallBack callback) {
        refreshCallback = callback;
    }

    /**
     * Also serves as the reset path when a release falls short, so it clears both drag and refresh
     * state and hides both headers.
     */
    public void onRefreshComplete() {
        refreshing = false;
        dragging = -1;
        View content = getContent();
        if (content != null) {
            content.setTranslationX(0);
        }
        for (View header : headerViews) {
            if (header != null) {
                header.setVisibility(GONE);
            }
        }
    }

    /**
     * The content is the first child that is not a header view, so the scrolling child may be
     * added before or after the headers.
     */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerViews[LEFT] && child != headerViews[RIGHT]) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The drag direction is judged from downX, while lastX later gives the distance
                // moved between events.
                downX = lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A leftward move past the slop pulls the right header, but only when the child
                // can't scroll further toward its end. Example: with touchSlop 8, a point 10 px
                // left of the down point gives dx -10 and starts a RIGHT drag.
                if (dx < -touchSlop && headers[RIGHT] != null && !content.canScrollHorizontally(1)) {
                    startDrag(RIGHT, ev.getX());
                    return true;
                }
                if (dx > touchSlop && headers[LEFT] != null && !content.canScrollHorizontally(-1)) {
                    startDrag(LEFT, ev.getX());
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void startDrag(int orientation, float x) {
        dragging = orientation;
        // Restarts deltas from the point where the drag begins, so the slop distance already
        // travelled does not make the content jump.
        lastX = x;
        headerViews[orientation].setVisibility(VISIBLE);
        headers[orientation].onStart(orientation, headerViews[orientation]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContent();
        if (dragging < 0 || content == null || refreshing) {
            return super.onTouchEvent(event);
        }
        View header = headerViews[dragging];
        // At least 1, so the divisions below never divide by zero before the header has been laid
        // out.
        int headerWidth = Math.max(header.getWidth(), 1);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float translation = content.getTranslationX() + (event.getX() - lastX);
                lastX = event.getX();
                // Keeps the content on the pulled side: a RIGHT pull only moves it left
                // (negative), a LEFT pull only right.
                translation = dragging == RIGHT ? Math.min(0, translation) : Math.max(0, translation);
                content.setTranslationX(translation);
                // Only the fraction is capped at 1; the next call also passes the uncapped ratio.
                // Example: a 200 px header and a translation of -300 give fraction 1 and ratio
                // 1.5.
                float fraction = Math.min(1f, Math.abs(translation) / headerWidth);
                headers[dragging].onDragging(fraction, Math.abs(translation) / headerWidth, header);
                if (fraction >= 1f) {
                    headers[dragging].onReadyToRelease(header);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Refreshing starts only if the content was pulled at least the header's full
                // width and a callback is set; otherwise onRefreshComplete snaps it back.
                if (Math.abs(content.getTranslationX()) >= headerWidth && refreshCallback != null) {
                    refreshing = true;
                    headers[dragging].onRefreshing(header);
                    if (dragging == RIGHT) {
                        refreshCallback.onRightRefreshing(this);
                    } else {
                        refreshCallback.onLeftRefreshing(this);
                    }
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }
}
