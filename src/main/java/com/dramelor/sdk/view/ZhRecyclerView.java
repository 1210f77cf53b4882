/*
 * Composite view that wraps a SwipeToLoadLayout around a RecyclerView and swaps it with loading,
 * error and empty placeholders so that one of the four is visible at a time. Construction inflates
 * the layout into this view and starts in the loading state. Callers then attach a layout manager
 * and adapter and switch states with the show methods, each of which also stops any refresh or
 * load-more spinner, apart from the text-only empty variant. EmptyAdapter is a separate one-row
 * adapter whose view type picks the placeholder to draw, filling the empty row from a TabHolder
 * when one is set.
 */
package com.dramelor.sdk.view;

import common.util.DensityUtil;
import app.util.ContentUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.activity.ZhMeActivity;
import com.dramelor.sdk.view.swipetoloadlayout.SwipeToLoadLayout;

public class ZhRecyclerView extends RelativeLayout {
    /**
     * These values double as view types for EmptyAdapter. EMPTY_STATE and EMPTY_STATE_ONLY_TEXT
     * share one layout, and any value other than these and LOADING_STATE draws the network error
     * row.
     */
    public static final int LOADING_STATE = 1;
    public static final int EMPTY_STATE = 0;
    public static final int NETERROR_STATE = 2;
    public static final int EMPTY_STATE_ONLY_TEXT = 3;

    public Context mContext;
    public SwipeToLoadLayout swipeToLoadLayout;
    public View loadingView;
    public View errorView;
    public View emptyView;
    public RecyclerView listView;
    public ZhMeActivity.TabHolder zhMeActivityBean;
    public RecyclerView.LayoutManager mLinearLayoutManager;
    public RecyclerView.Adapter mAdapter;
    public View.OnClickListener emptyOnclickListen;

    public ZhRecyclerView(Context context) {
        super(context);
        this.mContext=context;
        initView();
    }

    public ZhRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        initView();
    }

    public ZhRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext=context;
        initView();
    }

    public void initView(){
        // Inflates with this view as parent, so the finds below search the new children.
        LayoutInflater.from(mContext).inflate(R.layout.zh_refreshrecyclerview,this);
        swipeToLoadLayout=findViewById(R.id.swipetoloadlayout);
        listView=findViewById(R.id.swipe_target);
        loadingView=findViewById(R.id.loadingview);
        errorView=findViewById(R.id.line_error);
        emptyView=findViewById(R.id.empty);

        // Every constructor ends here, so a new instance shows the loading view first.
        showLoadingView();
    }

    public SwipeToLoadLayout getSwipeToLoadLayout() {
        return swipeToLoadLayout;
    }
    /**
     * Clears both the pull-to-refresh and load-more indicators, so a finished request leaves no
     * spinner running.
     */
    public void endRefreshAndLoadMore(){
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    public void showListView(){
        endRefreshAndLoadMore();
        swipeToLoadLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }
    public void showLoadingView(){
        endRefreshAndLoadMore();
        swipeToLoadLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }
    public void showErrorView(){
        endRefreshAndLoadMore();
        swipeToLoadLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }
    public void showEmptyView(){
        endRefreshAndLoadMore();
        swipeToLoadLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }
    /**
     * Same visibility as showEmptyView, but leaves the refresh and load-more indicators as they
     * are.
     */
    public void showEmptyView_onlyText(){
        swipeToLoadLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    public void setEmptyViewOnclickListen(View.OnClickListener onclickListen) {
        this.emptyOnclickListen = onclickListen;
        // A null argument stores null but leaves any earlier listener on the view.
        if (emptyView!=null&&emptyOnclickListen!=null)
        {
            emptyView.setOnClickListener(emptyOnclickListen);
        }
    }

    public void setZhMeActivityBean(ZhMeActivity.TabHolder zhMeActivityBean) {
        this.zhMeActivityBean = zhMeActivityBean;
    }
    public void setEmptyView(View emptyView) {
        // Only the field changes: later show calls toggle this view, while the inflated empty view
        // keeps its last visibility, and any listener set before this call stays on it.
        this.emptyView = emptyView;
    }
    public void setLayoutManager(RecyclerView.LayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
        listView.setLayoutManager(mLinearLayoutManager);
    }
    /**
     * Goes straight to the inner list without touching the state views, so call showListView to
     * reveal it.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.mAdapter = adapter;
        listView.setAdapter(adapter);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        listView.addItemDecoration(decoration);
    }

    /**
     * Plain holders, one per placeholder kind, so onBindViewHolder can tell the kinds apart with
     * instanceof.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder{

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
    public class LoadingViewHolder extends RecyclerView.ViewHolder{

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
    public class NetErrorViewHolder extends RecyclerView.ViewHolder{

        public NetErrorViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class EmptyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * Starts at LOADING_STATE, so a new adapter draws the loading row; set another state and
         * notify the adapter to switch.
         */
        public int ViewType=LOADING_STATE;
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType==EMPTY_STATE||viewType==EMPTY_STATE_ONLY_TEXT) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.zh_listview_empty, parent, false);
                return new EmptyViewHolder(view);
            }else if (viewType==LOADING_STATE)
            {
                // loadingView found by initView already has a parent, so each row gets its own
                // inflated view; the field takes it only when it is null.
                View view = LayoutInflater.from(mContext).inflate(R.layout.zh_listview_loading, parent, false);
                if (loadingView==null)
                {
                    loadingView = view;
                }
                return new LoadingViewHolder(view);
            }else {
                View view = LayoutInflater.from(mContext).inflate(R.layout.zh_listview_neterror, parent, false);
                if (errorView==null)
                {
                    errorView = view;
                }
                return new NetErrorViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof EmptyViewHolder)
            {
                // For any other value apart from EMPTY_STATE, the
                // image keeps whatever visibility it last had.
                if (ViewType==EMPTY_STATE_ONLY_TEXT){
                    holder.itemView.findViewById(R.id.image_empty).setVisibility(GONE);
                }else if (ViewType==EMPTY_STATE)
                {
                    holder.itemView.findViewById(R.id.image_empty).setVisibility(VISIBLE);
                }
                // The texts, button and image are filled only when a TabHolder has been given
                // through setZhMeActivityBean.
                if (zhMeActivityBean!=null)
                initEmptyView(holder.itemView);
            }
        }

        @Override
        public int getItemCount() {
            // Exactly one placeholder row is shown, whatever the state.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return ViewType;
        }

        private void initEmptyView(View root) {
            TextView textViewTitle=root.findViewById(R.id.tv_title);
            TextView textViewContent=root.findViewById(R.id.tv_discription);
            TextView tv_bt=root.findViewById(R.id.tv_bt);
            // Rounded blue background whose 5dp radius is converted to pixels for the current
            // screen density.
            tv_bt.setBackground(ContentUtils.createRoundedDrawable(
                            DensityUtil.dip2px(mContext,5.0F),
                            mContext.getResources().getColor(R.color.zh_blue),
                            false,
                            2));

            ImageView imageView=root.findViewById(R.id.image_empty);

            textViewContent.setText(zhMeActivityBean.emptyMessage);
            textViewTitle.setText(zhMeActivityBean.emptyTitle);
            // Null or empty button text hides the button; otherwise the button shows the text and
            // runs the TabHolder's click listener.
            if (TextUtils.isEmpty(zhMeActivityBean.emptyButtonText))
            {
                tv_bt.setVisibility(GONE);
            }else {
                tv_bt.setVisibility(VISIBLE);
                tv_bt.setText(zhMeActivityBean.emptyButtonText);
                tv_bt.setOnClickListener(zhMeActivityBean.onClickListener);
            }
            // The image resource is set as the view's background, not as its image drawable.
            imageView.setBackground(mContext.getResources().getDrawable(
                    zhMeActivityBean.emptyImageRes
            ));
        }
    }
}
