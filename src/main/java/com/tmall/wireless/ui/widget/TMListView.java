/*
 * Adds paged, automatic load-more to a list view through a footer view and a scroll listener.
 * enableAutoLoadMore builds the footer and installs a scroll listener whose getNextPage calls
 * onLoadMore when the last visible row nears the end. The caller must then report the outcome with
 * loadMoreOnSuccessWithMore, loadMoreOnFinish or loadMoreOnFail. The shared flags hasMore and
 * pauseLoad gate further requests. A main-thread handler puts the footer back into its get-more
 * state 30 seconds after a request if no outcome has cleared the timeout. A separate scroll-range
 * test supports nesting inside scroll containers.
 */
package com.tmall.wireless.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AbsListView;

import com.selvodor.UIConfigFactory;
import com.handmark.pulltorefresh.library.IPullViewLoadingFactory;
import com.handmark.pulltorefresh.library.internal.BaseFooterLayout;
import com.handmark.pulltorefresh.library.internal.DefaultFooterLayout;
import com.taobao.uikit.extend.feature.features.SmoothScrollFeature;
import com.taobao.uikit.feature.view.TListView;
import com.tmall.wireless.ui.feature.RecyclerCallback;
import com.tmall.wireless.ui.util.TMLoadMoreHelper;

public class TMListView extends TListView {
    /**
     * Tracks whether mFoot is attached, so addFooter and removeloadMoreFooterView never add or
     * remove it twice.
     */
    private boolean addFooterView = false;// Footer已经被Add过了

    public interface loadMoreListener {
        void onLoadMore();
    }

    /**
     * Set only by the outcome methods. getNextPage requires it to be true, so scrolling starts no
     * request until loadMoreOnSuccessWithMore has run.
     */
    private boolean hasMore = false;
    private boolean autoLoad = true;

    private AbsListView.OnScrollListener onScrollListener = null;

    private loadMoreListener loadMorelistener;

    /**
     * Starts true and blocks getNextPage. Success and finish outcomes clear it, and so does
     * reaching scroll idle while preload-on-scroll is on. Failure and timeout set it again.
     */
    private boolean pauseLoad = true;

    /**
     * With 50 items and the default of 5, loading starts once the last visible position reaches
     * 45.
     */
    private int earlyCountForAutoLoad = 5;

    private final int MSG_LOADING_TIME_OUT = 1;

    private BaseFooterLayout mFoot;

    /**
     * 标志TMListView是否嵌入在滚动容器中，true时由自身的滚动范围判断能否纵向滚动
     */
    private boolean insideScrollView = false;

    private boolean insideScrollBar = false;

    /**
     * 正常加载完成的时候是否展示完成Footer View
     */
    private boolean showLoadFinished = true;

    /**
     * Example: with a scroll range of 1000 and an extent of 900, range is 100. At offset 99,
     * scrolling down reports false because 99 < 99 fails, and scrolling up reports true. A range
     * of 0 means the content fits, so neither direction scrolls.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        if (insideScrollView) {
            final int offset = computeVerticalScrollOffset();
            final int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
            if (range == 0)
                return false;
            if (direction < 0) {
                return offset > 0;
            } else {
                return offset < range - 1;
            }
        } else {
            return super.canScrollVertically(direction);
        }
    }

    public void setInsideScrollView() {
        insideScrollView = true;
    }

    public TMListView(Context context) {
        this(context, null);
    }

    public TMListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TMListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDrawingCacheEnabled(false);
        setChildrenDrawingCacheEnabled(false);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
        // The feature is added before setRecyclerListener is called, so the override below can
        // find it and wrap the listener.
        SmoothScrollFeature smoothScrollFeature = new SmoothScrollFeature();
        smoothScrollFeature.constructor(context, attrs, defStyle);
        addFeature(smoothScrollFeature);
        setRecyclerListener(new RecyclerListener() {

            public void onMovedToScrapHeap(View view) {
            }
        });
        init(context, attrs, defStyle);

    }

    /**
     * Routes the listener through the feature's wrapRecycler when the feature implements
     * RecyclerCallback. Otherwise the listener is registered unwrapped.
     */
    @Override
    public void setRecyclerListener(RecyclerListener listener) {
        SmoothScrollFeature smoothScrollFeature = (SmoothScrollFeature) findFeature(SmoothScrollFeature.class);
        if (smoothScrollFeature != null && smoothScrollFeature instanceof RecyclerCallback) {
            AbsListView.RecyclerListener wrappedListener =
                    (AbsListView.RecyclerListener) ((RecyclerCallback) smoothScrollFeature).wrapRecycler(listener);
            super.setRecyclerListener(wrappedListener);
            return;
        }
        super.setRecyclerListener(listener);
    }

    /**
     * 获取委托
     * @see View#getContextMenuInfo()
     */
    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return super.getContextMenuInfo();
    }

    /**
     * 获取Foot View
     * @return 当前的Footer View
     */
    public BaseFooterLayout getLoadMoreFooterView() {
        return mFoot;
    }

    /**
     * Builds a new wrapper around the current footer on each call, including when mFoot is null.
     */
    public TMLoadMoreHelper.LoadMoreView getLoadMoreFooter() {
        return new TMLoadMoreHelper.LoadMoreView(mFoot);
    }

    /**
     * 设置Foot View， 若有自定义的View则使用，为空走缺省的FooterView
     * @param view 自定义Foot
     */
    public void setLoadMoreFooterView(BaseFooterLayout view) {
        // Takes effect only while no footer exists. Once enableAutoLoadMore has created one, later
        // calls are ignored, so a custom footer must be set before enabling.
        if (mFoot == null) {
            mFoot = view;
        }
    }

    /**
     * 当加载完毕时 显示FootView "数据加载完毕..."，数据不足以填满当前页面时移除FootView
     */
    public void loadMoreOnFinish() {
        loadMoreOnFinish(true);
    }

    /**
     * 当加载完毕时 强制显示完成FootView
     */
    public void loadMoreOnFinishAndForceShowFooter() {
        // Unlike the other outcome methods, there is no empty-list check here, so the finish state
        // shows even with no items.
        mainHandler.removeMessages(MSG_LOADING_TIME_OUT);
        pauseLoad = false;
        hasMore = false;
        showFinish(true);
    }

    /**
     * 当加载出错时
     */
    public void loadMoreOnFail() {
        // On an empty list the footer is simply removed. Otherwise pauseLoad is set so scrolling
        // does not retry at once. With pages still pending the footer shows the failure state, and
        // with no more pages it is hidden.
        mainHandler.removeMessages(MSG_LOADING_TIME_OUT);
        if (getCount() == 0) {
            removeloadMoreFooterView();
            return;
        }
        pauseLoad = true;
        if (hasMore) {
            addFooter();
            showGetMoreFail();
        } else {
            View view = mFoot;
            if (null != view) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 当加载完毕时 如果数据不足以填满当前页面则移除FootView，否则由autoShowFinishFooter决定
     * true：保留完成FootView false：移除FootView
     * @param autoShowFinishFooter
     */
    public void loadMoreOnFinish(boolean autoShowFinishFooter) {
        mainHandler.removeMessages(MSG_LOADING_TIME_OUT);
        if (getCount() == 0) {
            removeloadMoreFooterView();
            return;
        }
        pauseLoad = false;
        hasMore = false;

        // Runs later on the main thread. If the attached rows measure less than the list's own
        // height, the finish footer is removed whatever the argument says. Any exception is
        // swallowed.
        mainHandler.post(new Runnable() {

            public void run() {
                boolean realFooterState = autoShowFinishFooter;
                try {
                    if (getListViewTotalHeight() < getMeasuredHeight()) {
                        realFooterState = false;
                    }
                    showFinish(realFooterState);
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * Sums only the attached child views, not every adapter item. Example: three 200px rows in a
     * 900px list give 600 < 900, so the footer is dropped.
     */
    private int getListViewTotalHeight() {
        int totalHeight = 0;
        int count = getChildCount();
        if (count > 0) {
            try {
                for (int i = 0; i < count; i++) {
                    View view = getChildAt(i);
                    totalHeight += view.getMeasuredHeight();
                }
            } catch (Exception e) {
            }
        }
        return totalHeight;
    }

    /**
     * 当加载完毕时 并且页面有更多信息需要继续加载，每次加载数据是分页加载的模式
     */
    public void loadMoreOnSuccessWithMore() {
        // Because hasMore becomes true only here, this call is what enables scroll-triggered
        // paging.
        mainHandler.removeMessages(MSG_LOADING_TIME_OUT);
        if (getCount() == 0) {
            removeloadMoreFooterView();
            return;
        }
        pauseLoad = false;
        addFooter();
        showGetMore();
        hasMore = true;
    }

    /**
     * 添加Footer
     */
    private void addFooter() {
        if (!addFooterView && mFoot != null) {
            addFooterView(mFoot);
            addFooterView = true;
        }
    }

    /**
     * 删除Footer
     */
    private void removeloadMoreFooterView() {
        if (mFoot == null) {
            return;
        }
        if (addFooterView) {
            removeFooterView(mFoot);
            addFooterView = false;
        }
    }

    /**
     * 显示加载完毕 showWholefooter为false时移除FootView
     */
    private void showFinish(boolean showWholefooter) {
        if (mFoot != null) {
            mFoot.showFinish(showLoadFinished);
            if (!showWholefooter) {
                removeloadMoreFooterView();
            }
        }
    }

    /**
     * 显示加载更多 有更多信息需要继续加载
     */
    private void showGetMore() {
        if (mFoot != null) {
            mFoot.showGetMore();
        }
    }

    private void showGetMoreFail() {
        if (mFoot != null) {
            mFoot.showGetMoreFail();
        }
    }

    /**
     * 显示等待更新
     */
    private void showWait() {
        if (mFoot != null) {
            mFoot.showWait();
        }
    }

    /**
     * 按照earlyCountForAutoLoad配置提前Load， 默认提前5个
     * @param earlyCountForAutoLoad 提前加载的数目
     */
    public void earlyCountForAutoLoad(int earlyCountForAutoLoad) {
        this.earlyCountForAutoLoad = earlyCountForAutoLoad;
    }


    public boolean isHasMore() {
        return hasMore;
    }

    private void loadMoreOnLoading() {
        // The timeout is scheduled before the empty-list check, so it fires even when the footer
        // is removed, unless an outcome method removes the message first.
        mainHandler.sendEmptyMessageDelayed(MSG_LOADING_TIME_OUT, 30 * 1000);// 30秒超时，未完成则恢复为加载更多状态
        if (getCount() == 0) {
            removeloadMoreFooterView();
            return;
        }
        addFooter();
        showWait();
    }

    private void getNextPage() {
        // Needs auto-load on, a last visible position past 0 and within earlyCountForAutoLoad of
        // the end, and hasMore. The list must also be visible, with a listener and a clickable
        // footer, and pauseLoad clear.
        if (autoLoad && getLastVisiblePosition() > 0 && getLastVisiblePosition() >= getCount() - earlyCountForAutoLoad
                && hasMore) {// paging
            if (getVisibility() == View.VISIBLE
                    && loadMorelistener != null && mFoot!= null && mFoot.isClickable()) {
                if (!pauseLoad) {
                    loadMoreOnLoading();
                    loadMorelistener.onLoadMore();
                }
            }
        }
    }

    /**
     * 取消之前注册的 LoadMore 监听 注意, 当disable后，通过loadMoreOnFinish() loadMoreOnFinish(true)
     * loadMoreOnFinishAndForceShowFooter 都不会显示FootView
     */
    public void disableAutoLoadMore() {
        autoLoad = false;
        loadMorelistener = null;
        removeloadMoreFooterView();
        removeOnScrollListener(onScrollListener);
    }

    /**
     * 为listview注册 LoadMore 监听 当FootView可见时，就触发上拉加载
     * @param loadMoreListener listener for LoadMore logic
     */
    public void enableAutoLoadMore(Context context, final loadMoreListener loadMoreListener) {
        // Disabling first drops the old listener, footer attachment and scroll listener, so
        // repeated calls never stack them. The footer is chosen in order: the existing mFoot, then
        // the factory's, then a DefaultFooterLayout.
        disableAutoLoadMore();
        autoLoad = true;
        loadMorelistener = loadMoreListener;
        if (mFoot == null) {
            IPullViewLoadingFactory pullViewLoadingFactory = (IPullViewLoadingFactory) UIConfigFactory
                    .getInstance().mIPullViewLoadingFactory;
            if (pullViewLoadingFactory != null) {
                mFoot = pullViewLoadingFactory.createFooterLoadingView();
            }
        }
        if (mFoot == null) {
            // The click handler reads the current listener field. Because mFoot is reused, a later
            // enableAutoLoadMore supplies the listener used on footer clicks.
            mFoot = new DefaultFooterLayout(context, new BaseFooterLayout.OnLoadMoreClickListener() {

                @Override
                public void onLoadMoreClick() {
                    if (loadMorelistener != null) {
                        loadMoreOnLoading();
                        loadMorelistener.onLoadMore();
                    }
                }
            });
        }
        addFooter();
        removeOnScrollListener(onScrollListener);
        onScrollListener = new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With preload on scroll disabled, reaching idle is the only trigger. Otherwise
                // idle just clears pauseLoad, letting the next onScroll request a page.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    if (disablePreLoadOnScroll) {
                        getNextPage();
                    } else {
                        pauseLoad = false;
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (!disablePreLoadOnScroll) {
                    getNextPage();
                }
            }
        };
        super.setOnScrollListener(onScrollListener);
    }

    /**
     * Use the other API {@link #enableAutoLoadMore(Context, loadMoreListener)}
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        if (l == null)
            return;
        super.removeOnScrollListener(l);
        super.setOnScrollListener(l);
    }

    public void cleanHandler() {
        mainHandler.removeMessages(MSG_LOADING_TIME_OUT);
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Stops further automatic requests and returns the footer from its waiting state
                // to get-more.
                case MSG_LOADING_TIME_OUT:
                    pauseLoad = true;
                    showGetMore();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };


    /**
     * Package-private flag read by the scroll listener. When true, pages are requested only at
     * scroll idle. When false, each onScroll checks for a page.
     */
    boolean disablePreLoadOnScroll = false;

    /**
     * 禁止滚动过程中的预加载，改为滚动停止时加载
     * @param disablePreLoad true禁用预加载功能 false不禁用预加载功能
     */
    public void disablePreLoadOnScroll(boolean disablePreLoad) {
        disablePreLoadOnScroll = disablePreLoad;
    }

    /**
     * 正常加载完成的时候是否展示完成Footer View 在没有设置调用此函数的时候，按照默认值是显示Footer的
     * @param visibility Footer View是否显示加载完成的提示
     */
    public void setDefaultFooterVisibility(boolean visibility) {
        // Passed to mFoot.showFinish each time the finish state is shown, separately from whether
        // the footer stays attached.
        this.showLoadFinished = visibility;
    }
}
