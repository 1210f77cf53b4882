package com.briretec.client.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that asks for the next page when it is scrolled to its end (or, with auto load
 * on, when fewer than the given number of items are left below), until told there is no more.
 * A height cap, if set, limits its measured height.
 */
public class AHLoadMoreRecyclerView extends RecyclerView {

    public interface OnLoadListener {
        void onLoadMore();
    }

    private OnLoadListener onLoadListener;
    private boolean loadMoreEnabled;
    private boolean loading;
    private boolean noMore;
    private boolean autoLoadMore;
    private int autoLoadMinCount = 1;
    private int maxHeight;

    public AHLoadMoreRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public AHLoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && isNearEnd()) {
                    doLoadMore();
                }
            }
        });
    }

    private boolean isNearEnd() {
        Adapter<?> adapter = getAdapter();
        if (adapter == null) {
            return false;
        }
        int last = RecyclerUtils.findLastVisibleItemPositions(getLayoutManager());
        int left = adapter.getItemCount() - 1 - last;
        return autoLoadMore ? left < autoLoadMinCount : left <= 0;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setAutoLoadMore(boolean enabled, int minCount) {
        autoLoadMore = enabled;
        autoLoadMinCount = minCount;
    }

    /** Asks the listener for the next page, unless loading is off, one is loading, or there is no more. */
    public void doLoadMore() {
        if (!loadMoreEnabled || loading || noMore || onLoadListener == null) {
            return;
        }
        loading = true;
        onLoadListener.onLoadMore();
    }

    public void loadMoreComplete() {
        loading = false;
    }

    public void loadMoreError() {
        loading = false;
    }

    public void noMore(boolean noMore) {
        this.noMore = noMore;
        loading = false;
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    /** Puts this decoration in place of all others; null leaves none. */
    public void setItemDecoration(@Nullable ItemDecoration decoration) {
        clearItemDecoration();
        if (decoration != null) {
            addItemDecoration(decoration);
        }
    }

    public void clearItemDecoration() {
        while (getItemDecorationCount() > 0) {
            removeItemDecorationAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
