/*
 * Adapts SwipeRefreshLayout to the SDK's own listener types. The constructor gives the parent an
 * inner listener that forwards user pulls to refreshListener, and onFinishInflate hooks each
 * RecyclerView child so that reaching its bottom calls setLoadingMore(true). Both setRefreshing
 * and setLoadingMore call their listener only on a change from false to true.
 */
package com.dramelor.sdk.view.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-reload around the list whose id is swipe_target (androidx SwipeRefreshLayout), plus
 * load-more when that list is scrolled to its end. setRefreshing(true) starts a reload, as a pull
 * does.
 */
public class SwipeToLoadLayout extends SwipeRefreshLayout {

    /**
     * The SDK interface, written out in full to keep it apart from
     * SwipeRefreshLayout.OnRefreshListener.
     */
    private com.dramelor.sdk.view.swipetoloadlayout.OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct RecyclerView children are hooked, and only after XML inflation, so a layout
        // built in code gets no load-more.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        // dy > 0 means a downward scroll; canScrollVertically(1) false means
                        // nothing more lies below.
                        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                            setLoadingMore(true);
                        }
                    }
                });
            }
        }
    }

    public void setOnRefreshListener(com.dramelor.sdk.view.swipetoloadlayout.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Read before the super call, since isRefreshing reports the new value afterwards; a
        // second setRefreshing(true) during a refresh does not call the listener again.
        boolean start = refreshing && !isRefreshing();
        super.setRefreshing(refreshing);
        if (start && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loading) {
        // Example: with load-more enabled, going from false to true calls onLoadMore once, and
        // later bottom hits do nothing until setLoadingMore(false); with it disabled, loadingMore
        // stays false.
        boolean start = loading && !loadingMore && loadMoreEnabled;
        loadingMore = loading && loadMoreEnabled;
        if (start && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }
}
