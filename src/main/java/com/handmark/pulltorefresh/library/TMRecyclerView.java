/*
 * Adds a "load more" footer and scroll-triggered paging to a feature-based recycler view.
 * enableAutoLoadMore inflates the footer and installs a scroll listener. When the last visible
 * position nears the end, the listener calls loadMoreOnLoading and then the caller's
 * LoadMoreListener. loadMoreOnLoading arms a 30-second timeout on InnerHandler and shows the
 * waiting footer. The caller must then report loadMoreOnSuccessWithMore, loadMoreOnFail or
 * loadMoreOnFinish; each cancels the timeout and sets the footer's text and clickability. The
 * hasMore, pauseLoad and autoLoad flags, plus the footer's clickable state, decide whether the
 * next scroll may start another load.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.briretec.client.uicore.R;
import com.taobao.uikit.extend.feature.features.SmoothRecyclerScrollFeature;
import com.taobao.uikit.feature.view.TRecyclerView;
import com.tmall.wireless.ui.feature.RecyclerCallback;
import com.tmall.wireless.ui.util.TMLoadMoreHelper;

import java.lang.ref.WeakReference;

public class TMRecyclerView extends TRecyclerView {

    private final String TAG = "TMRecyclerView";

    /**
     * True while foot is attached as a footer view, so addFooter attaches it only once and
     * removeloadMoreFooterView only removes it when attached.
     */
    private boolean addFooterView = false;

    /**
     * Set true only by loadMoreOnSuccessWithMore and false by loadMoreOnFinish, so
     * scroll-triggered loading starts only after a success reported with more pages;
     * loadMoreOnFail uses it to choose between a retry footer and hiding the footer.
     */
    private boolean hasMore = false;

    private boolean autoLoad = true;

    public TMRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFeature(context, attrs, defStyle);
    }

    public TMRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TMRecyclerView(Context context) {
        this(context, null);
    }

    private void initFeature(Context context, AttributeSet attrs, int defStyle) {

        setDrawingCacheEnabled(false);
        setChildrenDrawingCacheEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The feature is added before setRecyclerListener below runs, so the override can find it
        // and wrap the listener.
        SmoothRecyclerScrollFeature feature = new TMRecyclerViewSmoothScrollFeature();
        feature.constructor(context, attrs, defStyle);
        addFeature(feature);
        /**
         * @see #setRecyclerListener
         */
        setRecyclerListener(new RecyclerListener() {
            @Override
            public void onViewRecycled(ViewHolder holder) {
            }
        });

        // With change animations off, a changed item is rebound in place instead of cross-faded
        // between two holders.
        RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        if (itemAnimator != null) {
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // A Throwable thrown during layout is printed and swallowed, so the app does not crash but
        // the layout may be incomplete.
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // If touch handling throws, the event is reported as consumed.
        try {
            return super.onTouchEvent(e);
        } catch (Throwable e1) {
            e1.printStackTrace();
            return true;
        }
    }

    @Override
    public void setOnItemClickListener(TRecyclerView.OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    @Override
    public void setRecyclerListener(RecyclerListener listener) {
        // The listener is passed through the feature's RecyclerCallback wrapper when the feature
        // is present; otherwise it is set unchanged.
        TMRecyclerViewSmoothScrollFeature feature = (TMRecyclerViewSmoothScrollFeature) findFeature(TMRecyclerViewSmoothScrollFeature.class);
        if (feature != null && feature instanceof RecyclerCallback) {
            listener = (RecyclerListener) ((RecyclerCallback) feature).wrapRecycler(listener);

        }
        super.setRecyclerListener(listener);
    }

    private static final int MSG_LOADING_TIME_OUT = 1;

    /**
     * 最大加载时间为 30 秒
     */
    private final Handler mainHandler = new InnerHandler(this, Looper.getMainLooper());

    /**
     * The current listener is kept so that it can be removed before a new one is added, which
     * prevents duplicate listeners when auto-load is enabled again.
     */
    private RecyclerView.OnScrollListener onScrollListener = null;

    /**
     * Detaches the footer and the scroll listener; foot and the footer child views stay assigned,
     * so the show methods still update them.
     */
    public void disableAutoLoadMore() {
        autoLoad = false;
        removeloadMoreFooterView();
        removeOnScrollListener(onScrollListener);
    }

    /**
     * Starts true, so scrolling cannot trigger a load until a scroll settles to idle or a
     * success/finish clears it; failure and timeout set it back to true.
     */
    private boolean pauseLoad = true;

    /**
     * For example, with 40 items and the default 5, a load is triggered once the last visible
     * position reaches 35.
     */
    private int earlyCountForAutoLoad = 5;

    public void earlyCountForAutoLoad(int down) {
        earlyCountForAutoLoad = down;
    }

    /**
     * Calls disableAutoLoadMore first so that an old footer and listener are cleared before new
     * ones are built; the footer starts GONE until addFooter sets its visibility from the adapter.
     */
    public void enableAutoLoadMore(Context context, final LoadMoreListener loadMorelistener) {
        disableAutoLoadMore();
        autoLoad = true;
        foot = LayoutInflater.from(context).inflate(R.layout.ah_ui_core_getmore_footer, null);
        foot.setVisibility(GONE);
        btFooter = (ViewGroup) foot.findViewById(R.id.ah_ui_core_getmore_foot);
        btFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clickable check blocks taps while waiting (showWait) and after finishing
                // (showFinish).
                if (v.getId() == R.id.ah_ui_core_getmore_foot && loadMorelistener != null && btFooter.isClickable()) {
                    loadMoreOnLoading();
                    loadMorelistener.onLoadMore();
                }
            }
        });
        tvFooter = (TextView) foot.findViewById(R.id.ah_ui_core_getmore_tv);
        //to use lottie
        loadingView = (LottieAnimationView) foot.findViewById(R.id.ah_ui_core_loadmore_refresh_lottie);
        addFooter();
        removeOnScrollListener(onScrollListener);
        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Scrolling coming to rest lifts a pause set by a failure or timeout, so the next
                // scroll may retry.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pauseLoad = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!autoLoad) return;
                if (!hasMore) return;
                int last = 0, count = 0;
                RecyclerView.LayoutManager layoutManager = getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    last = linearLayoutManager.findLastVisibleItemPosition();
                    count = getAdapter().getItemCount();
                } else if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    last = gridLayoutManager.findLastVisibleItemPosition();
                    count = getAdapter().getItemCount();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    // For staggered grids, only the first span's last visible position is used.
                    int[] ids = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                    if (ids != null && ids.length > 0) {
                        last = ids[0];
                    }
                    count = getAdapter().getItemCount();
                } else {
                    // 如果不是识别的LayoutManager，获取最后一项的方法未知，不检测是否自动加载更多
                    return;
                }
                //高速滑动时过滤item加载更多
                if(last > 0 && last >= (count - earlyCountForAutoLoad) && loadMorelistener != null && btFooter.isClickable() && !pauseLoad && getVisibility() == VISIBLE) {
                    loadMoreOnLoading();
                    loadMorelistener.onLoadMore();
                }
            }
        };
        addOnScrollListener(onScrollListener);
    }

    /**
     * Shows the footer only when the adapter reports items, and attaches it once; it is a no-op
     * before enableAutoLoadMore has created foot.
     */
    public void addFooter() {
        if (foot != null) {
            Adapter adapter = getAdapter();
            if(adapter!=null &&  adapter.getItemCount()!=0){
                foot.setVisibility(VISIBLE);
            }else{
                foot.setVisibility(GONE);
            }
            if (!addFooterView) {
                addFooterView(foot);
                addFooterView = true;
            }
        }
    }

    private void loadMoreOnLoading() {
        // Each call posts a timeout; removeMessages in the result methods clears all pending ones
        // at once.
        mainHandler.sendEmptyMessageDelayed(MSG_LOADING_TIME_OUT, 30 * 1000);
        // With no items, the footer is detached rather than shown as waiting.
        if (getItemCount() == 0) {
            removeloadMoreFooterView();
        } else {
            addFooter();
            showWait();
        }
    }

    /**
     * Reports a finished page with more to come: lifts the pause, restores the tappable footer and
     * enables scroll-triggered loading.
     */
    public void loadMoreOnSuccessWithMore() {
        mainHandler.removeMessages(MSG_LOADING_TIME_OUT);
        if (getItemCount() == 0) {
            removeloadMoreFooterView();
        } else {
            pauseLoad = false;
            addFooter();
            showGetMore();
            hasMore = true;
        }
    }

    /**
     * Pauses scroll-triggered retries until the next idle scroll; the footer stays tappable only
     * if more pages were known to exist.
     */
    public void loadMoreOnFail() {
        mainHandler.removeMessages(MSG_LOADING_TIME_OUT);
        if (getItemCount() == 0) {
            removeloadMoreFooterView();
        } else {
            pauseLoad = true;
            if(hasMore) {
                addFooter();
                showGetMoreFail();
            } else {
                loadMoreHideFooter();
            }
        }
    }

    /**
     * showFinishFooter 默认 true
     */
    public void loadMoreOnFinish() {
        loadMoreOnFinish(true);
    }

    /**
     * 判断列表中元素是否超过一屏
     */
    public boolean shortThanOneScreen() {
        // True only when position 0 and the last adapter position are both visible. Example: count
        // 8, first 0, last 7 gives true; last 6 gives false.
        boolean shortThanOneScreen = false;

        int first = 0, last = 0, count = 0;
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            first = linearLayoutManager.findFirstVisibleItemPosition();
            last = linearLayoutManager.findLastVisibleItemPosition();
            count = getAdapter().getItemCount();
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            first = gridLayoutManager.findFirstVisibleItemPosition();
            last = gridLayoutManager.findLastVisibleItemPosition();
            count = getAdapter().getItemCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] idsFirst = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
            int[] idsLast = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
            if (idsFirst != null && idsFirst.length > 0) {
                first = idsFirst[0];
            }
            if (idsLast != null && idsLast.length > 0) {
                last = idsLast[0];
            }
            count = getAdapter().getItemCount();
        } else {
            // 如果不是识别的LayoutManager，无法判断，视为超过一屏
            return false;
        }
        if(first == 0 && last == count - 1) {
            shortThanOneScreen = true;
        }

        return shortThanOneScreen;

    }

    /**
     * @param showFinishFooter true, 如果列表已全部显示: 显示没有更多; false, 如果列表已全部显示: 显示空白
     */
    public void loadMoreOnFinish(final boolean showFinishFooter) {
        mainHandler.removeMessages(MSG_LOADING_TIME_OUT);
        if (getItemCount() == 0) {
            removeloadMoreFooterView();
        } else {
            // Clearing hasMore stops scroll-triggered loads; showFinish also makes the footer
            // unclickable, which stops taps.
            pauseLoad = false;
            hasMore = false;

            // Deferred to a later turn of the main thread so that the visible positions are read
            // after work already queued; any exception from the check is ignored.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean finishFooter = showFinishFooter;
                        // 如果列表已全部显示, 不需要显示没有更多了
                        if(finishFooter) {
                            finishFooter = !shortThanOneScreen();
                        }
                        showFinish(finishFooter);
                    } catch (Throwable e) {
                    }
                }
            });
        }
    }

    /**
     * Only hides the footer; it stays attached and can be shown again by addFooter or the show
     * methods.
     */
    public void loadMoreHideFooter() {
        if(foot != null) {
            foot.setVisibility(GONE);
        }
    }

    public void removeloadMoreFooterView() {
        if (addFooterView) {
            removeFooterView(foot);
            addFooterView = false;
        }
    }

    private View foot;
    private ViewGroup btFooter;
    private TextView tvFooter;
    private LottieAnimationView loadingView;

    /**
     * Hides the spinner and makes the footer unclickable; when the whole list fits on one screen,
     * the caller passes false and the footer is detached instead.
     */
    public void showFinish(boolean showFinishFooter) {
        if (btFooter != null) {
            //to use lottie
            loadingView.setVisibility(GONE);
            tvFooter.setText("没有更多内容了");
            btFooter.setClickable(false);
            if (showFinishFooter) {
                addFooter();
            } else {
                removeloadMoreFooterView();
            }
        }
    }

    /**
     * Wraps foot, which is null until enableAutoLoadMore has run.
     */
    public TMLoadMoreHelper.LoadMoreView getLoadMoreFooter() {
        return new TMLoadMoreHelper.LoadMoreView(foot);
    }

    /**
     * Values other than the three View visibility constants are ignored.
     */
    public void setFooterVisibility(int visibility) {
        if (foot != null
                && (visibility == View.VISIBLE || visibility == View.GONE || visibility == View.INVISIBLE)) {
            foot.setVisibility(visibility);
        }
    }

    /**
     * "Tap to load" state: clickable with the animation visible; showGetMoreFail differs only in
     * hiding the animation.
     */
    public void showGetMore() {
        if (btFooter != null) {
            btFooter.setClickable(true);
            foot.setVisibility(VISIBLE);
            //to use lottie
            loadingView.setVisibility(VISIBLE);
            tvFooter.setText("点击加载更多");
        }
    }

    public void showGetMoreFail() {
        if (btFooter != null) {
            btFooter.setClickable(true);
            foot.setVisibility(VISIBLE);
            //to use lottie
            loadingView.setVisibility(GONE);
            tvFooter.setText("点击加载更多");
        }
    }

    /**
     * Waiting state: unclickable, which blocks both taps and scroll-triggered loads until a result
     * method changes it.
     */
    public void showWait() {
        if (btFooter != null) {
            btFooter.setClickable(false);
            foot.setVisibility(VISIBLE);
            //to use lottie
            loadingView.setVisibility(VISIBLE);
            tvFooter.setText("正在加载");
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Static, with a weak reference to the view, so a queued timeout message does not hold the
     * view.
     */
    public static class InnerHandler extends Handler {
        private final WeakReference<TMRecyclerView> view;

        public InnerHandler(TMRecyclerView view, Looper looper) {
            super(looper);
            this.view = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.view == null) return;
            TMRecyclerView viewNow = this.view.get();
            if (viewNow == null) return;
            // On timeout, pauses scroll-triggered loading and restores the tappable footer so the
            // user can retry; hasMore is left unchanged.
            if (msg.what == MSG_LOADING_TIME_OUT) {
                viewNow.pauseLoad = true;
                viewNow.showGetMore();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 得到第一个可见元素
     */
    public int getFirstVisiblePosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Returns 0 when nothing is laid out, the same value as when position 0 is first.
        if (layoutManager.getChildCount() == 0) return 0;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            return linearLayoutManager.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            return gridLayoutManager.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] ids = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
            if (ids != null && ids.length > 0) {
                // For staggered grids, returns the smallest first-visible position across all
                // spans.
                int minPosition = 65535;
                for (int id : ids) {
                    if (id < minPosition) {
                        minPosition = id;
                    }
                }
                return minPosition;
            }
        }
        return 0;
    }

    public int getLastVisiblePosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        int position = 0;
        if (layoutManager.getChildCount() == 0) return 0;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            position = linearManager.findLastVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            position = gridManager.findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] mPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
            if (mPositions != null && mPositions.length > 0) {
                // For staggered grids, returns the largest last-visible position across spans,
                // starting from 0.
                int maxPosition = 0;
                for (int id : mPositions) {
                    if (id > maxPosition) {
                        maxPosition = id;
                    }
                }
                position = maxPosition;
            }
        }
        return position;
    }
}
