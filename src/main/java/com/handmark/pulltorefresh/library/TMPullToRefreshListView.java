/*
 * Puts a TMListView under the pull-to-refresh base and adds one extra loading layout, held in a
 * footer frame inside the list. createRefreshableView builds the list and that frame, and the
 * inner list attaches the frame on its first setAdapter call. The label and drawable setters
 * update the base's layouts and then the in-list footer when the mode shows a footer. Header
 * views, the default footer flag and visibility are passed on to the inner list.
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
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.briretec.client.uicore.R;
import com.handmark.pulltorefresh.library.internal.BaseLoadingLayout;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.tmall.wireless.ui.widget.TMListView;

public class TMPullToRefreshListView extends PullToRefreshAdapterViewBase<TMListView> {
    /**
     * Null until createRefreshableView runs, hence the checks in the setters below.
     */
    private BaseLoadingLayout mFooterLoadingView;
    /**
     * Built in createRefreshableView and attached later by InternalListView.setAdapter.
     */
    private FrameLayout mLvFooterLoadingFrame;

    public TMPullToRefreshListView(Context context) {
        super(context);
        // Every constructor makes the same call after super, so the setting does not depend on
        // which one is used.
        setDisableScrollingWhileRefreshing(false);
    }

    public TMPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(false);
    }

    public TMPullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
        setDisableScrollingWhileRefreshing(false);
    }

    public void addHeaderView(View headerView) {
        // Goes straight to the inner list, not to the base's header layout.
        mRefreshableView.addHeaderView(headerView);
    }

    /**
     * @see TMListView#setDefaultFooterVisibility(boolean)
     */
    public void setDefaultFooterVisibility(boolean visible) {
        mRefreshableView.setDefaultFooterVisibility(visible);
    }

    public TMListView createListView(Context context, AttributeSet attrs) {
        final TMListView lv;

        // Returning InternalListView gives the list its one-time footer attach, its empty-view
        // routing and its exception handling during drawing and touch.
        lv = new InternalListView(context, attrs);

        return lv;
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return getRefreshableView().getContextMenuInfo();
    }

    @Override
    public final int getPullToRefreshScrollDirection() {
        // Fixed at 1; final, so subclasses keep it.
        return 1;
    }

    @Override
    public void setLastUpdatedLabel(final CharSequence label, final Mode mode) {
        super.setLastUpdatedLabel(label, mode);

        // Same order in every setter: the base first, then the in-list footer when the mode shows
        // a footer. Header-only modes leave the footer untouched.
        if (null != mFooterLoadingView && mode.showFooterLoadingLayout()) {
            mFooterLoadingView.setSubHeaderText(label);
        }
    }

    @Override
    public void setLoadingDrawable(final Drawable drawable, final Mode mode) {
        super.setLoadingDrawable(drawable, mode);

        if (null != mFooterLoadingView && mode.showFooterLoadingLayout()) {
            mFooterLoadingView.setLoadingDrawable(drawable);
        }
    }

    @Override
    public void setPullLabel(final CharSequence label, final Mode mode) {
        super.setPullLabel(label, mode);

        if (null != mFooterLoadingView && mode.showFooterLoadingLayout()) {
            mFooterLoadingView.setPullLabel(label);
        }
    }

    @Override
    public void setRefreshingLabel(final CharSequence label, final Mode mode) {
        super.setRefreshingLabel(label, mode);

        if (null != mFooterLoadingView && mode.showFooterLoadingLayout()) {
            mFooterLoadingView.setRefreshingLabel(label);
        }
    }

    @Override
    public void setReleaseLabel(final CharSequence label, final Mode mode) {
        super.setReleaseLabel(label, mode);

        if (null != mFooterLoadingView && mode.showFooterLoadingLayout()) {
            mFooterLoadingView.setReleaseLabel(label);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // 父View设置显示状态，但真正控制显示的是ListView，因此必须此处对ListView进行设定
        getRefreshableView().setVisibility(visibility);
    }

    @Override
    public TMListView createRefreshableView(final Context context, final AttributeSet attrs) {
        final TMListView lv = createListView(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);

        // Full width and 0 high, so the in-list footer layout takes no space unless something
        // resizes it.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 0, 1);

        // Only a footer frame is built here; no in-list header layout exists in this class.
        mLvFooterLoadingFrame = new FrameLayout(context);
        mFooterLoadingView = createLoadingLayout(context, Mode.PULL_FROM_END);
        mLvFooterLoadingFrame.addView(mFooterLoadingView, lp);

        a.recycle();

        // Set it to this so it can be used in ListActivity/ListFragment
        lv.setId(android.R.id.list);
        return lv;
    }

    public class InternalListView extends TMListView implements EmptyViewMethodAccessor {

        /**
         * Ensures the footer frame is added once even if setAdapter runs again.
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
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            try {
                return super.dispatchTouchEvent(ev);
            } catch (IndexOutOfBoundsException e) {
                // Ignore
                e.printStackTrace();
            }
            // Reached only after a swallowed IndexOutOfBoundsException; the event counts as not
            // handled.
            return false;
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Public calls go to the outer view, while setEmptyViewInternal reaches the list's own
            // setEmptyView.
            TMPullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            // Add the Footer View at the last possible moment
            if (!mAddedLvFooter) {
                // Added before super.setAdapter so the frame is present when the adapter is
                // installed, with no data and not selectable.
                addFooterView(mLvFooterLoadingFrame, null, false);
                mAddedLvFooter = true;
            }

            super.setAdapter(adapter);
        }

    }
}
