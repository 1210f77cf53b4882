/*
 * Abstract pull-to-refresh base for a TMRecyclerView. It decides when a pull may start or end from
 * which items are visible, keeps an optional empty view in the refreshable view's wrapper, and
 * relays scroll events. Every constructor installs one RecyclerView.OnScrollListener on the
 * refreshable view. That listener forwards state and scroll callbacks to the listener given to
 * setOnScrollListener and fires the last-item-visible callback. The fields are read when each
 * callback runs, so listeners may be set or replaced at any time after construction.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

abstract class PullToRefreshRecyclerViewBase<T extends TMRecyclerView> extends PullToRefreshBase<T> {

    // ===========================================================
    // Fields
    // ===========================================================

    private View mEmptyView;
    private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener;
    private RecyclerView.OnScrollListener mOnScrollListener;

    /**
     * Last position for which onLastItemVisible fired; it starts at -1 and is never reset here, so
     * the callback repeats only when the last position changes, for example after items are added.
     */
    private int mSavedLastVisibleIndex = -1;
    private boolean mShowIndicator;
    /**
     * While this is true, the empty view is left alone when the container scrolls; see
     * onScrollChanged.
     */
    private boolean mScrollEmptyView = true;

    // ===========================================================
    // Constructors
    // ===========================================================

    public PullToRefreshRecyclerViewBase(Context context) {
        super(context);
        setOnscroll();
    }

    public PullToRefreshRecyclerViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnscroll();
    }

    public PullToRefreshRecyclerViewBase(Context context, Mode mode) {
        super(context, mode);
        setOnscroll();
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    @Override
    public abstract ContextMenu.ContextMenuInfo getContextMenuInfo();

    public boolean getShowIndicator() {
        return mShowIndicator;
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void handleStyledAttributes(TypedArray a) {
        // Styled attributes are not read; indicators start off, and only setShowIndicator turns
        // them on.
        mShowIndicator = false;
    }

    @Override
    public boolean isReadyForPullEnd() {
        return isLastItemVisible();
    }

    @Override
    public boolean isReadyForPullStart() {
        return isFirstItemVisible();
    }

    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();
    }

    @Override
    public void onRefreshing(boolean doScroll) {
        super.onRefreshing(doScroll);
    }

    @Override
    public void onReleaseToRefresh() {
        super.onReleaseToRefresh();
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // 扩大EmptyView的可视范围
        if (mEmptyView != null) {
            if (!mScrollEmptyView) {
                // Scrolls the empty view's content opposite to the container's offset, so the
                // content keeps its place on screen while the container scrolls.
                mEmptyView.scrollTo(-l, -t);
            }
        }
    }

    @Override
    public void updateUIForMode() {
        super.updateUIForMode();
    }

    /**
     * Casts to RecyclerView to set the adapter, which isFirstItemVisible and isLastItemVisible
     * read back through the refreshable view.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        ((RecyclerView) mRefreshableView).setAdapter(adapter);
    }

    public final void setEmptyView(View newEmptyView) {
        ViewGroup refreshableViewWrapper = getRefreshableViewWrapper();

        // The old empty view leaves the wrapper first; with a null argument, this is the only
        // change.
        if (null != mEmptyView) {
            refreshableViewWrapper.removeView(mEmptyView);
        }

        if (null != newEmptyView) {
            // New view needs to be clickable so that Android recognizes it as a
            // target for Touch Events
            newEmptyView.setClickable(true);

            ViewParent newEmptyViewParent = newEmptyView.getParent();
            // A view can have only one parent, so the new view is detached from any current parent
            // before it is added.
            if (null != newEmptyViewParent && newEmptyViewParent instanceof ViewGroup) {
                ((ViewGroup) newEmptyViewParent).removeView(newEmptyView);
            }

            refreshableViewWrapper.addView(newEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Only refreshable views that implement EmptyViewMethodAccessor are given the empty
            // view.
            if (mRefreshableView instanceof EmptyViewMethodAccessor) {
                ((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(newEmptyView);
            }

            mEmptyView = newEmptyView;
        }
    }

    public final void setOnLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public final void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public final void setScrollEmptyView(boolean doScroll) {
        mScrollEmptyView = doScroll;
    }

    public void setShowIndicator(boolean show) {
        mShowIndicator = show;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * @return If the AdapterView has been set to show indicators
     */
    private boolean getShowIndicatorInternal() {
        return mShowIndicator && isPullToRefreshEnabled();
    }

    private boolean isFirstItemVisible() {
        final RecyclerView.Adapter adapter = mRefreshableView.getAdapter();

        // No adapter, or no items, counts as being at the top, so a pull from the start is
        // allowed.
        if (null == adapter || adapter.getItemCount() == 0) {
            return true;
        } else {

            // Needs position 0 to be visible and at least one attached child, and the first
            // layout-manager child must not sit above the RecyclerView's top.
            if (mRefreshableView.getFirstVisiblePosition() <= 0 && mRefreshableView.getChildCount()>0) {
                final View firstVisibleChild = (View) mRefreshableView.getLayoutManager().getChildAt(0);
                if (firstVisibleChild != null) {
                    return firstVisibleChild.getTop() >= mRefreshableView.getTop();
                }
            }
        }

        return false;
    }

    private boolean isLastItemVisible() {
        final RecyclerView.Adapter adapter = mRefreshableView.getAdapter();

        if (null == adapter || adapter.getItemCount() == 0) {
            return true;
        } else {
            final int lastItemIndex = mRefreshableView.getItemCount() - 1;
            final int lastVisiblePosition = mRefreshableView.getLastVisiblePosition();

            // Accepts the last or the second-to-last position; for example, 20 items give
            // lastItemIndex 19, so a last visible position of 18 passes.
            if (lastVisiblePosition >= lastItemIndex - 1) {
                // Turns the adapter position into a child index; for example, positions 12 to 18
                // visible give child 6, whose bottom must not pass the RecyclerView's bottom.
                final int childIndex = lastVisiblePosition - mRefreshableView.getFirstVisiblePosition();
                final View lastVisibleChild = mRefreshableView.getChildAt(childIndex);
                if (lastVisibleChild != null) {
                    return lastVisibleChild.getBottom() <= mRefreshableView.getBottom();
                }
            }
        }

        return false;
    }

    private void setOnscroll() {
        mRefreshableView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView v, int state) {
                if (null != mOnScrollListener) {
                    mOnScrollListener.onScrollStateChanged(v, state);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (null != mOnLastItemVisibleListener) {
                    // notify once each time the last item becomes visible
                    int lastVisibleItemPos = mRefreshableView.getLastVisiblePosition();
                    // Example with 20 items: reaching position 19 fires once and saves 19, and
                    // scrolling away and back to 19 does not fire again.
                    if (mRefreshableView.getItemCount() > 0 && lastVisibleItemPos + 1 == mRefreshableView.getItemCount() && lastVisibleItemPos != mSavedLastVisibleIndex) {
                        mSavedLastVisibleIndex = lastVisibleItemPos;
                        mOnLastItemVisibleListener.onLastItemVisible();
                    }
                }
                // The external listener gets every scroll, after the last-item check.
                if (null != mOnScrollListener) {
                    mOnScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
    }
}
