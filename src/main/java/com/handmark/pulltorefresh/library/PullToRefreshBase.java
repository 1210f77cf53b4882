/*
 * Builds pull-down-to-refresh around any view a subclass supplies: init stacks a zero-height
 * header above a FrameLayout holding that view. The touch methods claim a downward drag past the
 * touch slop only when canPull allows it, then size the header to half the finger's travel and
 * step mState between PULL_TO_REFRESH and RELEASE_TO_REFRESH. A lift moves to REFRESHING or RESET
 * through setState, the one place that resizes the header on a state change and calls the
 * listener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.briretec.client.uicore.R;
import com.handmark.pulltorefresh.library.internal.BaseLoadingLayout;
import com.handmark.pulltorefresh.library.internal.JKLoadingLayout;

/**
 * A vertical container holding a loading header above a refreshable view. Pulling the view down
 * from its start opens the header; released past the header's trip height it refreshes and calls
 * the OnRefreshListener until onRefreshComplete closes it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends of the view may be pulled. The footer side is laid out by the subclasses. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        static Mode fromAttr(int value) {
            // Clamps out-of-range attribute values: 7 gives BOTH and -1 gives DISABLED; otherwise
            // the value is the constant's position in declaration order.
            return values()[Math.max(0, Math.min(value, 3))];
        }

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshBase refreshView);
    }

    /** Handed to the loading layouts the view builds. */
    public interface ResetSizeListener {
    }

    /**
     * Header height is the finger's travel divided by this, so the header opens at half the drag
     * speed.
     */
    private static final float FRICTION = 2.0f;

    protected T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private BaseLoadingLayout mHeaderLayout;
    private Mode mMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private OnRefreshListener mOnRefreshListener;
    private boolean mDisableScrollingWhileRefreshing = true;
    private final int mTouchSlop;
    private float mInitialY;
    private float mLastY;
    /**
     * Set once a downward drag passes the touch slop while a pull is allowed; cleared on down,
     * lift and cancel.
     */
    private boolean mIsBeingDragged;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        // The mode stays PULL_FROM_START unless ptrMode is given.
        if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
            mMode = Mode.fromAttr(a.getInteger(R.styleable.PullToRefresh_ptrMode, 1));
        }
        a.recycle();
        // init calls createRefreshableView from this constructor, so a subclass's own fields are
        // not yet initialised when it runs.
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMode = mode;
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START);
        // A height of 0 keeps the header hidden until setHeaderHeight opens it during a pull or
        // refresh.
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Zero height with weight 1 makes the wrapper take all the height the header leaves.
        addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mHeaderLayout.reset();
    }

    /** The scrolling view this container wraps. */
    public abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its start, so that a pull down opens the header. */
    protected abstract boolean isReadyForPullStart();

    public abstract int getPullToRefreshScrollDirection();

    public BaseLoadingLayout createLoadingLayout(Context context, Mode mode) {
        return new JKLoadingLayout(context, mode, 0, new ResetSizeListener() {
        });
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final State getState() {
        return mState;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public final void setDisableScrollingWhileRefreshing(boolean disable) {
        mDisableScrollingWhileRefreshing = disable;
    }

    /** Shows the header refreshing, as if the user had pulled, and calls the listener. */
    public final void setRefreshing() {
        setState(State.REFRESHING);
    }

    /** Closes the header after a refresh. */
    public final void onRefreshComplete() {
        // If already RESET there is nothing to close, so the header is not reset again.
        if (mState != State.RESET) {
            setState(State.RESET);
        }
    }

    public void setLastUpdatedLabel(CharSequence label, Mode mode) {
        // Only a header exists here, so labels for a PULL_FROM_END-only mode are dropped.
        if (mode.showHeaderLoadingLayout()) {
            mHeaderLayout.setSubHeaderText(label);
        }
    }

    public void setLoadingDrawable(Drawable drawable, Mode mode) {
        if (mode.showHeaderLoadingLayout()) {
            mHeaderLayout.setLoadingDrawable(drawable);
        }
    }

    public void setPullLabel(CharSequence label, Mode mode) {
        if (mode.showHeaderLoadingLayout()) {
            mHeaderLayout.setPullLabel(label);
        }
    }

    public void setRefreshingLabel(CharSequence label, Mode mode) {
        if (mode.showHeaderLoadingLayout()) {
            mHeaderLayout.setRefreshingLabel(label);
        }
    }

    public void setReleaseLabel(CharSequence label, Mode mode) {
        if (mode.showHeaderLoadingLayout()) {
            mHeaderLayout.setReleaseLabel(label);
        }
    }

    private int tripHeight() {
        // Before the first layout the header has no measured height, so it is measured at the
        // container's width (at least 1) with unrestricted height before its trip distance is
        // read.
        if (mHeaderLayout.getMeasuredHeight() == 0) {
            mHeaderLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        // Floored at 1 so that the pull ratio in onTouchEvent never divides by zero.
        return Math.max(mHeaderLayout.getMinTripDistanceHeight(), 1);
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeaderLayout.getLayoutParams();
        // Skips setLayoutParams, and the layout pass it requests, when a move leaves the height
        // unchanged.
        if (lp.height != height) {
            lp.height = height;
            mHeaderLayout.setLayoutParams(lp);
        }
    }

    private void setState(State state) {
        mState = state;
        switch (state) {
            case RESET:
                setHeaderHeight(0);
                mHeaderLayout.reset();
                break;
            case PULL_TO_REFRESH:
                mHeaderLayout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                mHeaderLayout.releaseToRefresh();
                break;
            case REFRESHING:
                // Pins the header open at exactly its trip height while the refresh runs.
                setHeaderHeight(tripHeight());
                mHeaderLayout.refreshing();
                // The listener runs synchronously inside setState, before control returns to the
                // touch handler or the setRefreshing caller.
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh(this);
                }
                break;
            default:
                break;
        }
    }

    private boolean canPull() {
        // A pull needs a mode that shows the header, no refresh in progress, and the subclass
        // reporting that its start is showing.
        return mMode.showHeaderLoadingLayout() && mState != State.REFRESHING && isReadyForPullStart();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes every touch from the wrapped view for the whole refresh.
        if (mState == State.REFRESHING && mDisableScrollingWhileRefreshing) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move beyond the slop counts; an upward move never starts a pull,
                // so the wrapped view keeps its normal scrolling.
                if (!mIsBeingDragged && event.getY() - mInitialY > mTouchSlop && canPull()) {
                    mLastY = event.getY();
                    mIsBeingDragged = true;
                }
                break;
            default:
                mIsBeingDragged = false;
                break;
        }
        // Once this is true, the framework routes the rest of the gesture to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mState == State.REFRESHING && mDisableScrollingWhileRefreshing) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                // Reached when no child took the down; claiming it only when a pull could start
                // lets the gesture continue here.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && event.getY() - mInitialY > mTouchSlop && canPull()) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    mLastY = event.getY();
                    // Travel is measured from the original down point, not from where the slop was
                    // crossed. Example: 300 px of travel gives a header of 150; a finger moved
                    // back above the start gives 0.
                    int pull = Math.round(Math.max(0, mLastY - mInitialY) / FRICTION);
                    setHeaderHeight(pull);
                    int trip = tripHeight();
                    // With a trip height of 120, a pull of 150 passes 1.25 to the header.
                    mHeaderLayout.onPull(pull / (float) trip);
                    State next = pull >= trip ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                    // setState runs only on a real change, so the header's pull or release look is
                    // not applied again on each move.
                    if (next != mState) {
                        setState(next);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Cancel is handled like a lift: past the trip height it still refreshes,
                    // otherwise the header closes.
                    setState(mState == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
