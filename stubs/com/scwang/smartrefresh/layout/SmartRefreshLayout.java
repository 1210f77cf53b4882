// Stand-in for SmartRefreshLayout v1 (outside library, not served by Maven Central): a frame around one
// content view. Pulling the content down, where the boundary decider allows it, moves it; releasing it past
// the header height calls the refresh listener, and finishRefresh puts it back. Pulling the content up when it
// can scroll no further calls the load-more listener, until finishLoadMoreWithNoMoreData.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.impl.ScrollBoundaryDeciderAdapter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener onRefreshListener;
    private SimpleMultiPurposeListener multiPurposeListener;
    private RefreshHeader refreshHeader;
    private ScrollBoundaryDecider boundaryDecider = new ScrollBoundaryDeciderAdapter();
    private float dragRate = 0.5f;
    private final int touchSlop;
    private final int headerHeight;
    private float downY;
    private boolean dragging;
    private boolean refreshing;
    private boolean enableRefresh = true;
    private OnLoadMoreListener onLoadMoreListener;
    private RefreshFooter refreshFooter;
    private boolean enableLoadMore = true;
    private boolean loading;
    private boolean noMoreData;
    private boolean enableOverScrollDrag = true;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnMultiPurposeListener(SimpleMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    /**
     * The header is only stored and passed on to the multi-purpose listener; it is never added as
     * a child view or shown, unlike the real layout, which places the header view above the
     * content.
     */
    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        refreshHeader = header;
        return this;
    }

    public SmartRefreshLayout setScrollBoundaryDecider(ScrollBoundaryDecider decider) {
        boundaryDecider = decider;
        return this;
    }

    /**
     * Ignored in this stub; the real layout uses this flag to let a fling bounce past the
     * content's ends.
     */
    public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
        return this;
    }

    /** With refresh off, neither a pull nor autoRefresh starts one. */
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /**
     * Likewise only stored; no footer view appears while loading more.
     */
    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        refreshFooter = footer;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        return this;
    }

    /** Starts loading the next page as if the user had pulled up at the end. */
    public boolean autoLoadMore() {
        if (loading || noMoreData || onLoadMoreListener == null || !enableLoadMore) {
            return false;
        }
        loading = true;
        onLoadMoreListener.onLoadMore(this);
        return true;
    }

    public SmartRefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        return this;
    }

    public SmartRefreshLayout resetNoMoreData() {
        noMoreData = false;
        return this;
    }

    public SmartRefreshLayout setEnableOverScrollDrag(boolean enabled) {
        // Stored but never read here, so it changes nothing; the real layout uses it to let the
        // content be dragged past its ends.
        enableOverScrollDrag = enabled;
        return this;
    }

    public RefreshHeader getRefreshHeader() {
        return refreshHeader;
    }

    public RefreshFooter getRefreshFooter() {
        return refreshFooter;
    }

    public boolean isEnableRefresh() {
        return enableRefresh;
    }

    public SmartRefreshLayout setDragRate(float rate) {
        dragRate = rate;
        return this;
    }

    /** Starts a refresh as if the user had pulled. */
    public boolean autoRefresh() {
        if (refreshing || onRefreshListener == null || !enableRefresh) {
            return false;
        }
        refreshing = true;
        // The listener runs at once and the content stays in place; the real autoRefresh first
        // animates the header open.
        onRefreshListener.onRefresh(this);
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        noMoreData = false;
        // The content jumps straight back, without the closing animation of the real layout.
        moveContent(0, false);
        return this;
    }

    /** Like the real layout, takes children whose layout params are plain ones (set in code). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!checkLayoutParams(child.getLayoutParams())) {
                child.setLayoutParams(generateLayoutParams(child.getLayoutParams()));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void moveContent(float offset, boolean isDragging) {
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onHeaderMoving(refreshHeader, isDragging, offset / headerHeight, (int) offset, headerHeight, headerHeight * 2);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY - ev.getY() > touchSlop
                && !content.canScrollVertically(1)) {
            // A pull-up only starts the load; the content does not move and no footer shows,
            // unlike in the real layout.
            autoLoadMore();
            return false;
        }
        if (!enableRefresh) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
            }
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            if (boundaryDecider instanceof ScrollBoundaryDeciderAdapter) {
                ((ScrollBoundaryDeciderAdapter) boundaryDecider).mActionEvent = new PointF(ev.getX(), ev.getY());
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop
                && boundaryDecider.canRefresh(content)) {
            dragging = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        float offset = Math.max(0, (event.getY() - downY) * dragRate);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveContent(offset, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= headerHeight && autoRefresh()) {
                    moveContent(headerHeight, false);
                } else {
                    moveContent(0, false);
                }
                return true;
            default:
                return true;
        }
    }
}
