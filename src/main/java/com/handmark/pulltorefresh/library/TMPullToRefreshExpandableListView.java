/*
 * Puts a TMExpandableListView under the pull-to-refresh base and gives it a second pair of loading
 * layouts that live inside the list, one in a header frame and one in a footer frame.
 * createRefreshableView builds the list and both frames. It attaches the header frame at once,
 * while the footer frame waits for the inner list's first setAdapter call. When the base refreshes
 * with a non-empty adapter and the show-while-refreshing flag on, onRefreshing hides the outer
 * header or footer and shows the matching in-list layout, and onReset swaps them back. The label
 * and drawable setters copy each value to the in-list layouts too, so both copies look the same.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.briretec.client.uicore.R;
import com.handmark.pulltorefresh.library.internal.BaseLoadingLayout;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.tmall.wireless.ui.widget.TMExpandableListView;

public class TMPullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<TMExpandableListView> {
    /**
     * In-list loading layouts, null until createRefreshableView runs, which is why every setter
     * below checks them before use.
     */
    private BaseLoadingLayout mHeaderLoadingView;
    private BaseLoadingLayout mFooterLoadingView;
    /**
     * Kept as a field because the footer frame is built in createRefreshableView but only attached
     * later, in InternalListView.setAdapter.
     */
    private FrameLayout mLvFooterLoadingFrame;

    public TMPullToRefreshExpandableListView(Context context) {
        super(context);
        // All three constructors make this same call after super, so the setting is false
        // whichever one is used.
        setDisableScrollingWhileRefreshing(false);
    }

    public TMPullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(false);
    }

    public TMPullToRefreshExpandableListView(Context context, Mode mode) {
        super(context, mode);
        setDisableScrollingWhileRefreshing(false);
    }

    /**
     * Factory used by createRefreshableView. getContextMenuInfo casts the refreshable view to
     * InternalListView, so an override must return that class or a subclass, or the cast will
     * throw.
     */
    public TMExpandableListView createListView(Context context, AttributeSet attrs) {
        return new InternalListView(context, attrs);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return ((InternalListView) getRefreshableView()).getContextMenuInfo();
    }

    @Override
    public final int getPullToRefreshScrollDirection() {
        // Fixed at 1 for every instance; being final, subclasses cannot change it.
        return 1;
    }

    @Override
    public void onRefreshing(final boolean doScroll) {
        final Adapter adapter = mRefreshableView.getAdapter();

        // With no adapter, an empty one, or the show-while-refreshing flag off, the in-list
        // layouts are not used and the base does the whole refresh, scrolling included.
        if (!getShowViewWhileRefreshing() || adapter == null || adapter.isEmpty()) {
            super.onRefreshing(doScroll);
            return;
        }

        // The base is told not to scroll because this method runs its own scroll sequence below
        // when doScroll is true.
        super.onRefreshing(false);

        final View originalLoadingLayout, oppositeListViewLoadingLayout;
        final BaseLoadingLayout listViewLoadingLayout;
        final int selection, scrollToHeight;

        // MANUAL_REFRESH_ONLY is handled like PULL_FROM_END, so it uses the footer side. For the
        // footer, a scrollY of 0 and a footer height of 120 give a scrollToHeight of -120. For the
        // header, a scrollY of -150 and a header height of 150 give 0.
        switch (getCurrentMode()) {
            case MANUAL_REFRESH_ONLY:
            case PULL_FROM_END:
                originalLoadingLayout = getFooterLayout();
                listViewLoadingLayout = mFooterLoadingView;
                oppositeListViewLoadingLayout = mHeaderLoadingView;
                selection = mRefreshableView.getCount() - 1;
                scrollToHeight = getScrollY() - getFooterHeight();
                break;
            case PULL_FROM_START:
            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = mHeaderLoadingView;
                oppositeListViewLoadingLayout = mFooterLoadingView;
                selection = 0;
                scrollToHeight = getScrollY() + getHeaderHeight();
                break;
        }

        // Hide our original Loading View
        originalLoadingLayout.setVisibility(View.INVISIBLE);
        // Make sure the opposite is also hidden
        oppositeListViewLoadingLayout.setVisibility(View.GONE);

        // Show the ListView Loading View and set it to refresh.
        if (listViewLoadingLayout.getHeight() == 0) {
            ViewGroup.LayoutParams params = listViewLoadingLayout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            listViewLoadingLayout.setLayoutParams(params);
        }
        listViewLoadingLayout.setVisibility(View.VISIBLE);
        listViewLoadingLayout.refreshing();

        // When doScroll is false, none of the three steps runs, so the list position and the outer
        // scroll stay where they were.
        if (doScroll) {
            // We scroll slightly so that the ListView's header/footer is at the
            // same Y position as our normal header/footer
            setHeaderScroll(scrollToHeight);

            // Make sure the ListView is scrolled to show the loading
            // header/footer
            mRefreshableView.setSelection(selection);

            // Smooth scroll as normal
            smoothScrollTo(0);
        }
    }

    @Override
    public void onReset() {
        // If the ListView header loading layout is showing, then we need to
        // flip so that the original one is showing instead
        final View originalLoadingLayout, listViewLoadingLayout;
        final int scrollToHeight, selection;
        final boolean scrollLvToEdge;

        // Picks the side the same way onRefreshing does. scrollLvToEdge is true only when the edge
        // row is within one position of the visible edge: with selection 0, a first visible
        // position of 1 gives |1 - 0| = 1 and true, while 2 gives false.
        switch (getCurrentMode()) {
            case MANUAL_REFRESH_ONLY:
            case PULL_FROM_END:
                originalLoadingLayout = getFooterLayout();
                listViewLoadingLayout = mFooterLoadingView;
                selection = mRefreshableView.getCount() - 1;
                scrollToHeight = getFooterHeight();
                scrollLvToEdge = Math.abs(mRefreshableView.getLastVisiblePosition() - selection) <= 1;
                break;
            case PULL_FROM_START:
            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = mHeaderLoadingView;
                scrollToHeight = -getHeaderHeight();
                selection = 0;
                scrollLvToEdge = Math.abs(mRefreshableView.getFirstVisiblePosition() - selection) <= 1;
                break;
        }

        // Set our Original View to Visible
        if (listViewLoadingLayout.getVisibility() == View.VISIBLE) {
            originalLoadingLayout.setVisibility(View.VISIBLE);

            // Hide the ListView Header/Footer
            listViewLoadingLayout.setVisibility(View.GONE);

            // Scroll so the View is at the same Y as the ListView
            // header/footer, but only scroll if the list is positioned
            // near the edge and this is not a manual refresh
            if (scrollLvToEdge && getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
                mRefreshableView.setSelection(selection);

                // Runs after setSelection so the offset applies to a list already placed at its
                // edge; for a header 150 high, the scroll is set to -150, and for a footer it is
                // the positive footer height.
                setHeaderScroll(scrollToHeight);
            }
        }

        // Finally, call up to super
        super.onReset();
    }

    @Override
    public void setLastUpdatedLabel(final CharSequence label, final Mode mode) {
        super.setLastUpdatedLabel(label, mode);

        // Each of these setters first lets the base update its own layouts, then copies the value
        // to whichever in-list header and footer the mode shows. The null checks cover calls made
        // before createRefreshableView.
        if (null != mHeaderLoadingView && mode.showHeaderLoadingLayout()) {
            mHeaderLoadingView.setSubHeaderText(label);
        }
        if (null != mFooterLoadingView && mode.showFooterLoadingLayout()) {
            mFooterLoadingView.setSubHeaderText(label);
        }

    }

    @Override
    public void setLoadingDrawable(final Drawable drawable, final PullToRefreshBase.Mode mode) {
        super.setLoadingDrawable(drawable, mode);

        if (null != mHeaderLoadingView && mode.showHeaderLoadingLayout()) {
            mHeaderLoadingView.setLoadingDrawable(drawable);
        }
        if (null != mFooterLoadingView && mode.showFooterLoadingLayout()) {
            mFooterLoadingView.setLoadingDrawable(drawable);
        }

    }

    @Override
    public void setPullLabel(final CharSequence label, final Mode mode) {
        super.setPullLabel(label, mode);

        if (null != mHeaderLoadingView && mode.showHeaderLoadingLayout()) {
            mHeaderLoadingView.setPullLabel(label);
        }
        if (null != mFooterLoadingView && mode.showFooterLoadingLayout()) {
            mFooterLoadingView.setPullLabel(label);
        }

    }

    @Override
    public void setRefreshingLabel(final CharSequence label, final Mode mode) {
        super.setRefreshingLabel(label, mode);

        if (null != mHeaderLoadingView && mode.showHeaderLoadingLayout()) {
            mHeaderLoadingView.setRefreshingLabel(label);
        }
        if (null != mFooterLoadingView && mode.showFooterLoadingLayout()) {
            mFooterLoadingView.setRefreshingLabel(label);
        }

    }

    @Override
    public void setReleaseLabel(final CharSequence label, final Mode mode) {
        super.setReleaseLabel(label, mode);

        if (null != mHeaderLoadingView && mode.showHeaderLoadingLayout()) {
            mHeaderLoadingView.setReleaseLabel(label);
        }

        if (null != mFooterLoadingView && mode.showFooterLoadingLayout()) {
            mFooterLoadingView.setReleaseLabel(label);
        }

    }

    @Override
    public TMExpandableListView createRefreshableView(final Context context, final AttributeSet attrs) {
        final TMExpandableListView lv = createListView(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);

        // One params object, full width and 0 high, is shared by both in-list layouts, so they
        // start collapsed until onRefreshing resizes them.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 0, 1);
        final FrameLayout lvHeaderLoadingFrame = new FrameLayout(context);
        mHeaderLoadingView = createLoadingLayout(context, Mode.PULL_FROM_START);
        lvHeaderLoadingFrame.addView(mHeaderLoadingView, lp);

        // Added at once, with no data and not selectable; only the footer frame is deferred.
        lv.addHeaderView(lvHeaderLoadingFrame, null, false);

        mLvFooterLoadingFrame = new FrameLayout(context);
        mFooterLoadingView = createLoadingLayout(context, Mode.PULL_FROM_END);
        mLvFooterLoadingFrame.addView(mFooterLoadingView, lp);

        a.recycle();

        // Set it to this so it can be used in ListActivity/ListFragment
        lv.setId(android.R.id.list);
        return lv;
    }

    /**
     * Non-static inner class so it can reach the outer view's setEmptyView and the footer frame
     * field.
     */
    public class InternalListView extends TMExpandableListView implements EmptyViewMethodAccessor {

        /**
         * Guards against adding the footer frame twice when setAdapter is called more than once.
         */
        private boolean mAddedLvFooter = false;

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void dispatchDraw(Canvas canvas) {
            // Swallow IndexOutOfBoundsException thrown while drawing
            try {
                super.dispatchDraw(canvas);
            } catch (IndexOutOfBoundsException e) {
                // Ignore
                e.printStackTrace();
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            try {
               return super.dispatchTouchEvent(ev);
            } catch (IndexOutOfBoundsException e) {
                // Ignore
                e.printStackTrace();
            }

            // Reached only when an IndexOutOfBoundsException was swallowed; the event is then
            // reported as not handled.
            return false;
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Public setEmptyView goes to the outer view, while setEmptyViewInternal reaches the
            // list's own implementation.
            TMPullToRefreshExpandableListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            // Add the Footer View at the last possible moment
            if (!mAddedLvFooter) {
                // Attached before super.setAdapter so the footer frame is in place when the
                // adapter is installed, with no data and not selectable.
                addFooterView(mLvFooterLoadingFrame, null, false);
                mAddedLvFooter = true;
            }

            super.setAdapter(adapter);
        }

    }
}
