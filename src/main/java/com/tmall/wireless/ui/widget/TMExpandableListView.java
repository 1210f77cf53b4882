/*
 * Adds a "load more" footer to an expandable list, plus a list of features that hook into its
 * drawing, layout, measuring, touch, focus and scroll calls. Callers enable auto loading with a
 * listener, then report each load's outcome through loadMoreOnSuccessWithMore, loadMoreOnFinish or
 * loadMoreOnFail. These move the footer between its wait, get-more, fail and finish states and set
 * the hasMore and pauseLoad flags that gate the next automatic request. The view registers itself
 * as its own scroll listener and passes each scroll event on to the added listeners and to
 * features. A main-thread handler arms a 30-second loading timeout that every outcome call
 * cancels.
 */
package com.tmall.wireless.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.selvodor.UIConfigFactory;
import com.handmark.pulltorefresh.library.IPullViewLoadingFactory;
import com.handmark.pulltorefresh.library.internal.BaseFooterLayout;
import com.handmark.pulltorefresh.library.internal.DefaultFooterLayout;
import com.taobao.uikit.feature.callback.CanvasCallback;
import com.taobao.uikit.feature.callback.FocusCallback;
import com.taobao.uikit.feature.callback.InterceptTouchEventCallback;
import com.taobao.uikit.feature.callback.LayoutCallback;
import com.taobao.uikit.feature.callback.MeasureCallback;
import com.taobao.uikit.feature.callback.ScrollCallback;
import com.taobao.uikit.feature.callback.TouchEventCallback;
import com.taobao.uikit.feature.features.AbsFeature;
import com.taobao.uikit.feature.view.ViewGroupHelper;
import com.taobao.uikit.feature.view.ViewHelper;
import com.taobao.uikit.utils.FeatureList;
import com.taobao.uikit.utils.IFeatureList;
import com.tmall.wireless.ui.feature.RecyclerCallback;
import com.tmall.wireless.ui.feature.TMExpandableAdapterCallback;
import com.tmall.wireless.ui.feature.TMExpandableSmoothScrollFeature;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 允许加载更多的ExpandableListView
 */
public class TMExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener, ViewHelper,
        ViewGroupHelper, IFeatureList<ExpandableListView> {

    /**
     * Message code for the handler's loading timeout; loadMoreOnLoading sends it and each outcome
     * method removes it.
     */
    private static final int MSG_LOADING_TIME_OUT = 1;
    /**
     * Footer shared by every load state; it stays null until enableAutoLoadMore or
     * setLoadMoreFooterView supplies one, and each footer helper returns early while it is null.
     */
    private BaseFooterLayout mFoot;
    /**
     * True while mFoot is attached as a list footer, so addFooter attaches it at most once and
     * removeloadMoreFooterView detaches it only when attached.
     */
    private boolean addFooterView = false;
    /**
     * Set by loadMoreOnSuccessWithMore and cleared by loadMoreOnFinish; auto loading fires only
     * while it is true, and loadMoreOnFail uses it to choose between the fail state and hiding the
     * footer.
     */
    private boolean hasMore = false;
    /**
     * 默认会自动加载, 可关闭
     */
    private boolean autoLoad = true;
    /**
     * The scroll listener built by enableAutoLoadMore, kept so a later enable or disable can take
     * it back out of mOnScrollListeners.
     */
    private OnScrollListener onScrollListener = null;
    /**
     * Read by the default footer's click handler at click time, so clearing it in
     * disableAutoLoadMore turns footer clicks into no-ops.
     */
    private loadMoreListener loadMorelistener;
    /**
     * Starts true, so no automatic load fires until a scroll settles to idle or a success or
     * finish call clears it; failures and the timeout set it again.
     */
    private boolean pauseLoad = true;
    /**
     * Distance from the end at which auto loading starts: with 40 rows and the default 5, a load
     * fires once the last visible position reaches 35.
     */
    private int earlyCountForAutoLoad = 5;
    private TMExpandableSmoothScrollFeature smoothFeature = null;

    /**
     * Ordered features; each overridden view callback below walks it forward for before hooks and
     * backward for after hooks.
     */
    private FeatureList<ExpandableListView> mFeatureList = new FeatureList<ExpandableListView>(this);
    /**
     * Every listener passed to setOnScrollListener; duplicates are kept, and each entry receives
     * every scroll event.
     */
    private List<OnScrollListener> mOnScrollListeners = new ArrayList<AbsListView.OnScrollListener>();
    /**
     * When true, onMeasure skips the features and lets the list take the full height of its rows.
     */
    private boolean unScroll = false;
    /**
     * Bound to the main looper, so the loading timeout and the deferred finish update both run on
     * the UI thread.
     */
    private Handler mainHandler = new InnerHandler(this, Looper.getMainLooper());

    public TMExpandableListView(Context context) {
        this(context, null);
    }

    public TMExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TMExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registers this view as the framework's scroll listener; later setOnScrollListener calls
        // reach the override, which only appends to mOnScrollListeners, so this registration is
        // never replaced.
        super.setOnScrollListener(this);
        setDrawingCacheEnabled(false);
        setChildrenDrawingCacheEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Added before setRecyclerListener is called below, so that call can find this feature and
        // let it wrap the recycler listener.
        smoothFeature = new TMExpandableSmoothScrollFeature();
        smoothFeature.constructor(context, attrs, defStyle);
        addFeature(smoothFeature);

        mFeatureList.init(context, attrs, defStyle);
        // An empty listener, installed so that setRecyclerListener passes it through the
        // smooth-scroll feature's wrapper.
        setRecyclerListener(new RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {

            }
        });
    }

    @Override
    public void init(Context context, AttributeSet attrs, int defStyle) {
        // The constructor already runs this init once with its own arguments; calling it again
        // re-runs the feature list's init.
        mFeatureList.init(context, attrs, defStyle);
    }

    @Override
    public boolean addFeature(AbsFeature<? super ExpandableListView> feature) {
        return mFeatureList.addFeature(feature);
    }

    @Override
    public boolean removeFeature(Class<? extends AbsFeature<? super ExpandableListView>> feature) {
        return mFeatureList.removeFeature(feature);
    }

    @Override
    public AbsFeature<? super ExpandableListView> findFeature(Class<? extends AbsFeature<? super ExpandableListView>> feature) {
        return mFeatureList.findFeature(feature);
    }

    @Override
    public void clearFeatures() {
        mFeatureList.clearFeatures();
    }

    public BaseFooterLayout getLoadMoreFooterView() {
        return mFoot;
    }

    /**
     * Shows the footer only when the adapter has rows and hides it otherwise, then attaches it on
     * the first call; later calls only refresh its visibility.
     */
    private void addFooter() {
        if (mFoot == null) {
            return;
        }
        final Adapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            mFoot.setVisibility(View.GONE);
        } else {
            mFoot.setVisibility(View.VISIBLE);
        }
        if (!addFooterView) {
            this.addFooterView(mFoot);
            addFooterView = true;
        }
    }

    /**
     * Sums the measured heights of the rows currently attached as children, which are only the
     * rows on screen; if a child throws, summing stops and the partial total is returned.
     */
    private int getListViewTotalHeight() {
        int totalHeight = 0;
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                try {
                    totalHeight += getChildAt(i).getMeasuredHeight();
                } catch (Exception ignore) {
                    break;
                }
            }
        }
        return totalHeight;
    }

    /**
     * Puts the footer into its finish state, then attaches it when show is true or detaches it
     * otherwise.
     */
    private void showFinish(boolean show) {
        if (mFoot == null) {
            return;
        }
        mFoot.showFinish(true);
        if (show) {
            addFooter();
        } else {
            removeloadMoreFooterView();
        }
    }

    private void showGetMore() {
        if (mFoot == null) {
            return;
        }
        mFoot.showGetMore();
    }

    private void showGetMoreFail() {
        if (mFoot == null) {
            return;
        }
        mFoot.showGetMoreFail();
    }

    private void showWait() {
        if (mFoot == null) {
            return;
        }
        mFoot.showWait();
    }

    /**
     * Keeps addFooterView in step with the real attachment so that addFooter can attach the footer
     * again later.
     */
    private void removeloadMoreFooterView() {
        if (mFoot == null) {
            return;
        }
        if (addFooterView) {
            this.removeFooterView(mFoot);
            addFooterView = false;
        }
    }

    /**
     * 自动加载更多, 默认开启
     */
    public void enableAutoLoadMore(Context activity, loadMoreListener listener) {
        // Clears any earlier setup first: the old footer is detached and the previous auto-load
        // scroll listener is removed, so repeated calls do not stack listeners.
        disableAutoLoadMore();
        autoLoad = true;
        this.loadMorelistener = listener;
        // An existing footer is reused; otherwise the configured factory is asked for one, and the
        // default footer is built only when that also yields none.
        if (mFoot == null) {
            IPullViewLoadingFactory loadingViewFactory = (IPullViewLoadingFactory) UIConfigFactory.getInstance().mIPullViewLoadingFactory;
            if (loadingViewFactory != null) {
                mFoot = loadingViewFactory.createFooterLoadingView();
            }
        }

        if (mFoot == null) {
            mFoot = new DefaultFooterLayout(activity, new BaseFooterLayout.OnLoadMoreClickListener() {
                @Override
                public void onLoadMoreClick() {
                    // Reads the field rather than the method argument, so a click uses whichever
                    // listener is current and does nothing after disableAutoLoadMore.
                    loadMoreListener current = loadMorelistener;
                    if (current != null) {
                        loadMoreOnLoading();
                        current.onLoadMore();
                    }
                }
            });
        }
        this.loadMorelistener = listener;
        addFooter();
        removeOnScrollListener(onScrollListener);
        // A new listener on each call; it captures the listener argument, and the removal just
        // above took out the one from the previous call.
        onScrollListener = new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Settling to idle lifts a pause left by startup, a failure or a timeout, so the
                // next onScroll may load.
                if (scrollState == SCROLL_STATE_IDLE) {
                    pauseLoad = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every guard must hold: auto loading on, last visible position past 0 and within
                // earlyCountForAutoLoad rows of the end, view visible, more data expected, a
                // clickable footer and no pause. loadMoreOnLoading runs first so the wait state
                // and timeout are in place before the listener starts its load.
                if (autoLoad && getLastVisiblePosition() > 0 && getLastVisiblePosition() >= getCount() - earlyCountForAutoLoad
                        && getVisibility() == View.VISIBLE && hasMore && listener != null && mFoot != null
                        && mFoot.isClickable() && !pauseLoad) {
                    loadMoreOnLoading();
                    listener.onLoadMore();
                }
            }
        };
        setOnScrollListener(onScrollListener);
    }

    public void earlyCountForAutoLoad(int earlyCountForAutoLoad) {
        this.earlyCountForAutoLoad = earlyCountForAutoLoad;
    }

    /**
     * Turns auto loading off, forgets the listener, detaches the footer and unregisters the
     * auto-load scroll listener; the footer object itself is kept for a later enable.
     */
    public void disableAutoLoadMore() {
        autoLoad = false;
        loadMorelistener = null;
        removeloadMoreFooterView();
        removeOnScrollListener(onScrollListener);
    }

    /**
     * 如果不是自定义加载更多,不需要process 事件
     *
     * @param footer 加载更多的footer view
     */
    public void setLoadMoreFooterView(BaseFooterLayout footer) {
        // Takes effect only while no footer exists, so it must come before enableAutoLoadMore to
        // replace the factory or default footer.
        if (mFoot == null) {
            mFoot = footer;
        }
    }

    public interface loadMoreListener {
        void onLoadMore();
    }

    /**
     * 每次加载更多结束后, 置于消息队列最后
     *
     * @param showFinishFooter 显示"没有更多数据"
     */
    public void loadMoreOnFinish(final boolean showFinishFooter) {
        // Cancels the pending timeout first so it cannot switch the footer back to get-more after
        // the final state.
        mainHandler.removeMessages(MSG_LOADING_TIME_OUT);
        // With an empty list the footer is only detached, and the pause and more flags keep their
        // old values; the other outcome methods do the same.
        if (getCount() == 0) {
            removeloadMoreFooterView();
            return;
        }
        pauseLoad = false;
        hasMore = false;

        // The decision is posted so it runs after work already queued on the main thread; any
        // error while measuring is swallowed.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The finish footer is shown only when the rows overflow the view or the list
                    // is scrolled past its first row; for example, rows totalling 800 px in a 1000
                    // px view with the first row showing give false, so the footer is detached.
                    boolean show = showFinishFooter && (getListViewTotalHeight() > getMeasuredHeight() || getFirstVisiblePosition() > 0);
                    showFinish(show);
                } catch (Throwable e) {
                }
            }
        });

    }

    public void loadMoreOnFinish() {
        loadMoreOnFinish(true);
    }

    public void loadMoreOnFail() {
        mainHandler.removeMessages(MSG_LOADING_TIME_OUT);
        if (getCount() == 0) {
            removeloadMoreFooterView();
            return;
        }
        // The pause stops scrolling near the end from retrying at once; it lifts on the next idle
        // scroll.
        pauseLoad = true;
        // With more data expected the footer is attached and shows the fail state; otherwise it is
        // hidden but stays attached.
        if (hasMore) {
            addFooter();
            showGetMoreFail();
        } else {
            if (mFoot != null) {
                mFoot.setVisibility(View.GONE);
            }
        }
    }

    public void loadMoreOnSuccessWithMore() {
        mainHandler.removeMessages(MSG_LOADING_TIME_OUT);
        if (getCount() == 0) {
            removeloadMoreFooterView();
            return;
        }
        // Clears the pause and sets hasMore, so the next scroll near the end can load again, with
        // the footer back in its get-more state.
        pauseLoad = false;
        addFooter();
        showGetMore();
        hasMore = true;
    }

    private void loadMoreOnLoading() {
        // The 30-second timeout is armed even when the list is empty and the method returns early;
        // any outcome call cancels it.
        mainHandler.sendEmptyMessageDelayed(MSG_LOADING_TIME_OUT, 30 * 1000L);
        if (getCount() == 0) {
            removeloadMoreFooterView();
            return;
        }
        addFooter();
        showWait();
    }

    @Override
    public void computeScroll() {
        // Hooks run front to back before the framework call and back to front after it, so the
        // first feature added wraps all the others like nested brackets; the draw, touch, focus,
        // layout and measure overrides below follow the same pattern.
        Iterator<AbsFeature<? super ExpandableListView>> it = mFeatureList.iterator();
        while (it.hasNext()) {
            AbsFeature<? super ExpandableListView> feature = it.next();
            if (feature instanceof ScrollCallback) {
                ((ScrollCallback) feature).beforeComputeScroll();
            }
        }

        super.computeScroll();

        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            AbsFeature<? super ExpandableListView> feature = mFeatureList.get(i);
            if (feature instanceof ScrollCallback) {
                ((ScrollCallback) feature).afterComputeScroll();
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        Iterator<AbsFeature<? super ExpandableListView>> it = mFeatureList.iterator();
        while (it.hasNext()) {
            AbsFeature<? super ExpandableListView> feature = it.next();
            if (feature instanceof CanvasCallback) {
                ((CanvasCallback) feature).beforeDispatchDraw(canvas);
            }
        }

        super.dispatchDraw(canvas);

        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            AbsFeature<? super ExpandableListView> feature = mFeatureList.get(i);
            if (feature instanceof CanvasCallback) {
                ((CanvasCallback) feature).afterDispatchDraw(canvas);
            }
        }
    }

    @Override
    public void setMeasuredDimension(long measuredWidth, long measuredHeight) {
        // Narrows both long sizes with a plain int cast before passing them on.
        super.setMeasuredDimension((int) measuredWidth, (int) measuredHeight);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final Iterator<AbsFeature<? super ExpandableListView>> it = mFeatureList.iterator();
        while (it.hasNext()) {
            AbsFeature<? super ExpandableListView> feature = it.next();
            if (feature instanceof TouchEventCallback) {
                ((TouchEventCallback) feature).beforeDispatchTouchEvent(ev);
            }
        }
        // The framework's result is returned as is; the feature hooks around it cannot change it.
        boolean handle = super.dispatchTouchEvent(ev);

        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            AbsFeature<? super ExpandableListView> feature = mFeatureList.get(i);
            if (feature instanceof TouchEventCallback) {
                ((TouchEventCallback) feature).afterDispatchTouchEvent(ev);
            }
        }
        return handle;
    }

    @Override
    public void draw(Canvas canvas) {
        Iterator<AbsFeature<? super ExpandableListView>> it = mFeatureList.iterator();
        while (it.hasNext()) {
            AbsFeature<? super ExpandableListView> feature = it.next();
            if (feature instanceof CanvasCallback) {
                ((CanvasCallback) feature).beforeDraw(canvas);
            }
        }

        super.draw(canvas);

        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            AbsFeature<? super ExpandableListView> feature = mFeatureList.get(i);
            if (feature instanceof CanvasCallback) {
                ((CanvasCallback) feature).afterDraw(canvas);
            }
        }
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime, int index) {
        // The index argument is dropped; drawing goes through the framework's three-argument
        // drawChild.
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Iterator<AbsFeature<? super ExpandableListView>> it = mFeatureList.iterator();
        while (it.hasNext()) {
            AbsFeature<? super ExpandableListView> feature = it.next();
            if (feature instanceof CanvasCallback) {
                ((CanvasCallback) feature).beforeOnDraw(canvas);
            }
        }

        super.onDraw(canvas);

        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            AbsFeature<? super ExpandableListView> feature = mFeatureList.get(i);
            if (feature instanceof CanvasCallback) {
                ((CanvasCallback) feature).afterOnDraw(canvas);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The framework's answer comes first, then each intercept feature is asked in reverse
        // order; since |= does not short-circuit, every feature sees the event, and any true makes
        // the list intercept.
        boolean isInterceptTouchEvent = super.onInterceptTouchEvent(ev);
        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            AbsFeature<? super ExpandableListView> feature = mFeatureList.get(i);
            if (feature instanceof InterceptTouchEventCallback) {
                isInterceptTouchEvent |= ((InterceptTouchEventCallback) feature).onInterceptTouchEvent(ev);
            }
        }
        return isInterceptTouchEvent;
    }

    @Override
    public void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec, int height) {
        // 高度由LayoutParam决定
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        Iterator<AbsFeature<? super ExpandableListView>> it = mFeatureList.iterator();
        while (it.hasNext()) {
            AbsFeature<? super ExpandableListView> feature = it.next();
            if (feature instanceof FocusCallback) {
                ((FocusCallback) feature).beforeOnFocusChanged(gainFocus, direction, previouslyFocusedRect);
            }
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            AbsFeature<? super ExpandableListView> feature = mFeatureList.get(i);
            if (feature instanceof FocusCallback) {
                ((FocusCallback) feature).afterOnFocusChanged(gainFocus, direction, previouslyFocusedRect);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        Iterator<AbsFeature<? super ExpandableListView>> it = mFeatureList.iterator();
        while (it.hasNext()) {
            AbsFeature<? super ExpandableListView> feature = it.next();
            if (feature instanceof LayoutCallback) {
                ((LayoutCallback) feature).beforeOnLayout(changed, l, t, r, b);
            }
        }
        super.onLayout(changed, l, t, r, b);
        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            AbsFeature<? super ExpandableListView> feature = mFeatureList.get(i);
            if (feature instanceof LayoutCallback) {
                ((LayoutCallback) feature).afterOnLayout(changed, l, t, r, b);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (unScroll) {
            // A very large AT_MOST height lets the list measure to the full height of its rows;
            // the shift keeps the value within the size bits a MeasureSpec can hold. Measure hooks
            // are skipped in this mode.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            return;
        }
        Iterator<AbsFeature<? super ExpandableListView>> it = mFeatureList.iterator();
        while (it.hasNext()) {
            AbsFeature<? super ExpandableListView> feature = it.next();
            if (feature instanceof MeasureCallback) {
                ((MeasureCallback) feature).beforeOnMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            AbsFeature<? super ExpandableListView> feature = mFeatureList.get(i);
            if (feature instanceof MeasureCallback) {
                ((MeasureCallback) feature).afterOnMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Added listeners hear each event before features do, in the order they were added.
        for (OnScrollListener scrollListener : mOnScrollListeners) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        Iterator<AbsFeature<? super ExpandableListView>> it = mFeatureList.iterator();
        while (it.hasNext()) {
            AbsFeature<? super ExpandableListView> feature = it.next();
            if (feature instanceof OnScrollListener) {
                ((OnScrollListener) feature).onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Null entries are skipped here but not in onScroll; setOnScrollListener never adds null.
        for (OnScrollListener scrollListener : mOnScrollListeners) {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(view, scrollState);
            }
        }
        Iterator<AbsFeature<? super ExpandableListView>> it = mFeatureList.iterator();
        while (it.hasNext()) {
            AbsFeature<? super ExpandableListView> feature = it.next();
            if (feature instanceof OnScrollListener) {
                ((OnScrollListener) feature).onScrollStateChanged(view, scrollState);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Iterator<AbsFeature<? super ExpandableListView>> it = mFeatureList.iterator();
        while (it.hasNext()) {
            AbsFeature<? super ExpandableListView> feature = it.next();
            if (feature instanceof TouchEventCallback) {
                ((TouchEventCallback) feature).beforeOnTouchEvent(ev);
            }
        }
        boolean handle = super.onTouchEvent(ev);
        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            AbsFeature<? super ExpandableListView> feature = mFeatureList.get(i);
            if (feature instanceof TouchEventCallback) {
                ((TouchEventCallback) feature).afterOnTouchEvent(ev);
            }
        }
        return handle;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Iterator<AbsFeature<? super ExpandableListView>> it = mFeatureList.iterator();
        while (it.hasNext()) {
            AbsFeature<? super ExpandableListView> feature = it.next();
            if (feature instanceof FocusCallback) {
                ((FocusCallback) feature).beforeOnWindowFocusChanged(hasWindowFocus);
            }
        }
        super.onWindowFocusChanged(hasWindowFocus);
        for (int i = mFeatureList.size() - 1; i >= 0; i--) {
            AbsFeature<? super ExpandableListView> feature = mFeatureList.get(i);
            if (feature instanceof FocusCallback) {
                ((FocusCallback) feature).afterOnWindowFocusChanged(hasWindowFocus);
            }
        }
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        Iterator<AbsFeature<? super ExpandableListView>> it = mFeatureList.iterator();
        while (it.hasNext()) {
            AbsFeature<? super ExpandableListView> feature = it.next();
            if (feature instanceof TMExpandableAdapterCallback) {
                // Features wrap in list order, so a later feature wraps the adapter returned by an
                // earlier one, and the outermost wrapper is what the list uses.
                adapter = ((TMExpandableAdapterCallback) feature).wrapAdapter(adapter);
            }
        }
        super.setAdapter(adapter);
    }

    public boolean isUnScroll() {
        return unScroll;
    }

    public void setUnScroll(boolean unScroll) {
        this.unScroll = unScroll;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Appends rather than replaces, because the framework's single listener slot already holds
        // this view; null is ignored.
        if (l == null) {
            return;
        }
        this.mOnScrollListeners.add(l);
    }

    @Override
    public void setRecyclerListener(RecyclerListener listener) {
        RecyclerListener target = listener;
        TMExpandableSmoothScrollFeature smoothFeature = (TMExpandableSmoothScrollFeature) this
                .findFeature(TMExpandableSmoothScrollFeature.class);
        // The listener is wrapped only when a smooth-scroll feature is registered and it also
        // implements RecyclerCallback; otherwise the framework gets the given listener unchanged.
        if (smoothFeature != null && smoothFeature instanceof RecyclerCallback) {
            RecyclerCallback callback = (RecyclerCallback) smoothFeature;
            target = (RecyclerListener) callback.wrapRecycler(listener);
        }
        super.setRecyclerListener(target);
    }

    public void removeOnScrollListener(OnScrollListener l) {
        if (l == null) {
            return;
        }
        // Removes only the first matching entry, so a listener added twice needs two calls.
        this.mOnScrollListeners.remove(l);

    }

    /**
     * Holds the view through a WeakReference, so a queued timeout does not keep it reachable; a
     * message that arrives after the view is collected is dropped.
     */
    public static class InnerHandler extends Handler {
        private final WeakReference<TMExpandableListView> view;

        public InnerHandler(TMExpandableListView view, Looper looper) {
            super(looper);
            this.view = new WeakReference<TMExpandableListView>(view);
        }

        public InnerHandler(TMExpandableListView view) {
            this.view = new WeakReference<TMExpandableListView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (view == null) {
                return;
            }
            TMExpandableListView instance = view.get();
            if (instance == null) {
                return;
            }
            // On timeout the load is treated as abandoned: auto loading pauses until the next idle
            // scroll and the footer returns to its get-more state.
            if (msg.what == MSG_LOADING_TIME_OUT) {
                instance.pauseLoad = true;
                instance.showGetMore();
            }
            super.handleMessage(msg);
        }
    }

}
