/*
 * Extends ScrollView so it reports its vertical offset to an optional listener and, after a finger
 * lifts, can settle itself toward a set ceiling offset. Touch events record the gesture state. On
 * release they start a Handler loop that polls getScrollY every 10 ms until the fling stops, while
 * onScrollChanged records which way the offset last moved while a finger was down. Once the fling
 * ends, the handler moves the offset by mCeilingScrollStep per tick: up to the ceiling if the
 * offset was last growing, or down to 0 if it was shrinking and at or below the ceiling. A new
 * ACTION_DOWN cancels every pending tick.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ListenerScrollView extends ScrollView {

    private OnScrollListener listener;

    public static final String TAG = "PanelScrollView_";
    /**
     * Offset seen at the previous check; the inertia poll treats the fling as over when getScrollY
     * equals it.
     */
    private int lastScrollY;
    /**
     * Last touch action, with MOVE folded into ACTION_DOWN; while it equals ACTION_UP,
     * onScrollChanged stops updating the direction and lastScrollY, so the handler's own scrollTo
     * calls leave them unchanged.
     */
    private int mMotionState;

    /**
     * The scroll value which we need to auto scroll to
     */
    private int mCeilingScrollY = -1;

    /**
     * Ceiling scroll step
     */
    private int mCeilingScrollStep = 6;

    private static final int INERTIA_SCROLL_MSG = 1;
    private static final int CEILING_SCROLL_MSG = 2;

    /**
     * Target of the next step, set by the handler just before auToScrollTo, which scrolls to this
     * field.
     */
    private int mScrollTmp;
    private static final int SCROLL_CHECK_DELAY_TIME_MS = 10;
    private static final int SCROLL_DIRECTION_UP = 1;
    private static final int SCROLL_DIRECTION_DOWN = 2;
    private static final int SCROLL_STOP = 3;

    /**
     * Set to UP when the offset grows and DOWN when it shrinks, and reset to STOP once a step
     * reaches its end, which ends the chain of steps.
     */
    private int mScrollDirection = SCROLL_STOP;

    /**
     * Created with the no-argument constructor, so its messages run on the looper of the thread
     * that constructs the view.
     */
    private Handler handler = new Handler() {
        /**
         * auto scroll to the scrollY
         * @param scrollY
         */
        private void auToScrollTo(int scrollY) {
            // Each caller sets mScrollTmp just before this call; the re-sent CEILING_SCROLL_MSG
            // keeps stepping until the direction becomes STOP or the branch condition fails.
            ListenerScrollView.this.scrollTo(0, mScrollTmp);
            handler.sendMessageDelayed(handler.obtainMessage(CEILING_SCROLL_MSG), SCROLL_CHECK_DELAY_TIME_MS);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            int scrollY = getScrollY();

            log("handler Current scrollY in hanlder: " + scrollY);
            log("handler lastScrollY in hanlder: " + lastScrollY);

            switch (msg.what) {
                case INERTIA_SCROLL_MSG:
                    // still scrolling: check again later
                    if (lastScrollY != scrollY) {
                        log("handler INERTIA_SCROLL_MSG mScrollDirection : " + mScrollDirection);
                        handler.sendMessageDelayed(handler.obtainMessage(INERTIA_SCROLL_MSG), SCROLL_CHECK_DELAY_TIME_MS);
                        // Baseline for the next poll, so the following tick compares against this
                        // reading.
                        lastScrollY = scrollY;
                        break;
                    } else {
                        // There is no break here: when the offset has stopped, control falls
                        // through into the ceiling step below.
                        log("handler scroll stop mScrollDirection : " + mScrollDirection);
                    }
                case CEILING_SCROLL_MSG:
                    log("handler CEILING_SCROLL_MSG mScrollDirection : " + mScrollDirection);
                    log("handler CEILING_SCROLL_MSG mCeilingScrollY : " + mCeilingScrollY);
                    // when the scroll direction is up
                    if (mScrollDirection == SCROLL_DIRECTION_UP) {
                        if (scrollY < mCeilingScrollY) {
                            // Example: ceiling 100, step 6, offset 97 gives 103, which is clamped
                            // to 100 and sets STOP, so the next tick does nothing.
                            mScrollTmp = scrollY + mCeilingScrollStep;
                            if (mScrollTmp >= mCeilingScrollY) {
                                mScrollDirection = SCROLL_STOP;
                                mScrollTmp = mCeilingScrollY;
                            }
                            log("handler CEILING_SCROLL_MSG up mScrollTmp : " + mScrollTmp);
                            auToScrollTo(mScrollTmp);
                        }
                    } else if (mScrollDirection == SCROLL_DIRECTION_DOWN) {
                        // when the scroll direction is down
                        if (scrollY <= mCeilingScrollY) {
                            // Example: offset 4 and step 6 give -2, which is clamped to 0 with
                            // STOP set; an offset above the ceiling is left alone.
                            mScrollTmp = scrollY - mCeilingScrollStep;
                            if (mScrollTmp <= 0) {
                                mScrollDirection = SCROLL_STOP;
                                mScrollTmp = 0;
                            }
                            auToScrollTo(mScrollTmp);
                        }
                    }
                    break;
            }
        }
    }; // end of handler

    private int mScrollChangedY;

    public ListenerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenerScrollView(Context context) {
        super(context);
    }

    private void log(String num) {
    }

    public int getCeilingScrollY() {
        return mCeilingScrollY;
    }
    /***
     * get scrollY
     *
     * @param sx x postion
     * @param sy y position
     */
    @Override
    public void onScrollChanged(int sx, int sy, int oldX, int oldy) {
        super.onScrollChanged(sx, sy, oldX, oldy);

        log("onScrollChanged, new top: " + sy + ", old top: " + oldy);
        log("onScrollChanged, mScrollDirection: " + mScrollDirection);
        // Negative offsets, and any change after the finger has lifted, leave the direction
        // unchanged.
        if (sy >= 0 && oldy >= 0 && mMotionState != MotionEvent.ACTION_UP) {
            // calculate the scroll direction
            if (oldy < sy) {
                mScrollDirection = SCROLL_DIRECTION_UP;
            } else if (oldy > sy) {
                mScrollDirection = SCROLL_DIRECTION_DOWN;
            } else {
                // An unchanged offset triggers one immediate ceiling step using the current
                // direction.
                handler.sendMessage(handler.obtainMessage(CEILING_SCROLL_MSG));
            }

        }
        mScrollChangedY = getScrollY();
        // If the offset moved against the recorded direction, the old offset is reported instead;
        // for example, with UP recorded, a change from 50 to 44 reports 50.
        if ((mScrollDirection == SCROLL_DIRECTION_UP && oldy > sy)
                || (mScrollDirection == SCROLL_DIRECTION_DOWN && oldy < sy)) {
            mScrollChangedY = oldy;
        }
        if (listener != null) {
            listener.onScroll(mScrollChangedY);
        }
        // Keeps the baseline for the fling check in step with scroll changes while a finger is down.
        if (mMotionState != MotionEvent.ACTION_UP) {
            lastScrollY = sy;
        }
    }

    /***
     * touch listener
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null) {
            int scrollY = getScrollY();
            // The baseline is refreshed on each touch event only when a listener is set.
            lastScrollY = scrollY;
            listener.onScroll(lastScrollY);
        }
        log("onTouchEvent scrollY: " + lastScrollY);

        switch (ev.getAction()) {
            // ACTION UP
            case MotionEvent.ACTION_UP:
                mMotionState = MotionEvent.ACTION_UP;
                log("CuronTouchEventrent ACTION_UP");
                // send message immediately
                handler.sendMessage(handler.obtainMessage(INERTIA_SCROLL_MSG));
                break;
            // action down
            case MotionEvent.ACTION_DOWN:
                mMotionState = MotionEvent.ACTION_DOWN;
                log("CuronTouchEventrent ACTION_DOWN");
                // Cancels pending polls and steps, so a new touch takes over from any auto-scroll.
                handler.removeCallbacksAndMessages(null);
                break;

            case MotionEvent.ACTION_MOVE:
                // a move is treated like a pressed state
                mMotionState = MotionEvent.ACTION_DOWN;
                break;
            default:
                // Other actions, such as CANCEL, are stored as they are; they differ from
                // ACTION_UP, so direction tracking continues.
                mMotionState = ev.getAction();
                break;
        }
        return super.onTouchEvent(ev);
    }

    /***
     * remove onscroll listener
     */
    public void removeOnScrollListener() {
        listener = null;
    }

    /**
     * set ceiling scroll step length every time
     * @param mCeilingScrollStep
     */
    public void setCeilingScrollStep(int mCeilingScrollStep) {
        this.mCeilingScrollStep = mCeilingScrollStep;
    }

    /**
     * set the ceiling scroll y
     * @param ceilingScrollY the ceiling in the y coordinate
     */
    public void setCeilingScrollY(int ceilingScrollY) {
        // With the default of -1, no non-negative offset satisfies either branch in the handler,
        // so no stepping happens until a ceiling is set.
        this.mCeilingScrollY = ceilingScrollY;
    }

    /***
     * set ScrollView Listener
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        listener = onScrollListener;
    }

    /**
     * Receives the offset from onScrollChanged and from each touch event.
     */
    public static interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
