/*
 * Puts a TMRecyclerView, built as InternalRecyclerView, under the recycler pull-to-refresh base
 * and gives it the list id. The label and drawable setters let the base update its layouts first,
 * then repeat the value on mFooterLoadingView when that field is set and the mode shows a footer.
 * The inner view catches IndexOutOfBoundsException during drawing and touch dispatch, and sends
 * setEmptyView calls to the outer view.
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

import androidx.recyclerview.widget.RecyclerView;

import com.briretec.client.uicore.R;
import com.handmark.pulltorefresh.library.internal.BaseLoadingLayout;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

public class TMPullToRefreshRecyclerView extends PullToRefreshRecyclerViewBase<TMRecyclerView> {
    /**
     * Checked for null before every use in the setters below.
     */
    private BaseLoadingLayout mFooterLoadingView;

    public TMPullToRefreshRecyclerView(Context context) {
        super(context);
        setDisableScrollingWhileRefreshing(false);
    }

    public TMPullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor makes the same call after super, so the setting does not depend on
        // which one is used.
        setDisableScrollingWhileRefreshing(false);
    }

    public TMPullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
        setDisableScrollingWhileRefreshing(false);
    }

    /**
     * 添加headerview
     */
    public void addHeaderView(View headerView) {
        // Passed straight to the inner TMRecyclerView.
        mRefreshableView.addHeaderView(headerView);
    }


    /**
     * getContextMenuInfo casts the refreshable view to InternalRecyclerView, so an override of
     * this factory must return that class or a subclass, or the cast will throw.
     */
    public TMRecyclerView createListView(Context context, AttributeSet attrs) {
        final TMRecyclerView lv;

        lv = new InternalRecyclerView(context, attrs);

        return lv;
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return ((InternalRecyclerView) getRefreshableView()).getContextMenuInfo();
    }

    @Override
    public final int getPullToRefreshScrollDirection() {
        // Fixed at 1; final, so subclasses keep it.
        return 1;
    }

    @Override
    public void setLastUpdatedLabel(final CharSequence label, final Mode mode) {
        super.setLastUpdatedLabel(label, mode);

        // Each setter follows this order: the base first, then the footer loading view if it is
        // present and the mode shows a footer.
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
    public TMRecyclerView createRefreshableView(final Context context, final AttributeSet attrs) {
        // Built through createListView, so overriding that factory changes the view used here.
        final TMRecyclerView lv = createListView(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);

        a.recycle();

        // Set it to this so it can be used in ListActivity/ListFragment
        lv.setId(android.R.id.list);
        return lv;
    }

    public class InternalRecyclerView extends TMRecyclerView implements EmptyViewMethodAccessor {

        /**
         * Holds false as it is set here; setAdapter below neither reads nor changes it.
         */
        private boolean mAddedLvFooter = false;

        public InternalRecyclerView(Context context, AttributeSet attrs) {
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
            // Routes public empty-view calls to the outer pull-to-refresh view instead of the
            // recycler view.
            TMPullToRefreshRecyclerView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {

        }

        @Override
        public void setAdapter(RecyclerView.Adapter adapter) {
            // Passes the adapter straight to TMRecyclerView; no footer frame is attached here.
            super.setAdapter(adapter);
        }

    }
}
