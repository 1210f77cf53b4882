/*
 * Base fragment view for a list screen that connects a pull-to-refresh list to a list view model.
 * initCustomView asks the subclass for the list widget, turns on auto load-more and pull-from-top
 * refresh according to openLoadMore and openRefresh, and installs a BaseListAdapter built from the
 * subclass's provider classes. subscribeToModel observes the view model's data list, refreshing
 * flag, has-more flag and response state, and pushes each value into the adapter or the list
 * footer. User gestures flow back the other way: a pull calls requestData, and reaching the list
 * end calls loadMoreData. The observers dereference mListAdapter, which is only assigned in
 * initCustomView.
 */
package com.taobao.alijk.mvvm.view;

import android.os.Bundle;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.alijk.mvvm.BaseListAdapter;
import com.taobao.alijk.mvvm.ResponseState;
import com.taobao.alijk.mvvm.contract.MVVMBaseListContract;
import com.taobao.diandian.util.TaoLog;
import com.tmall.wireless.ui.widget.TMListView;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

public abstract class MVVMBaseListFragmentView<T extends ViewDataBinding, V extends MVVMBaseListContract.IListViewModel, X extends TMPullToRefreshListView> extends MVVMBaseFragmentView<T, V> implements PullToRefreshBase.OnRefreshListener, MVVMBaseListContract.IListView<BaseAdapter>,
        TMListView.loadMoreListener {

    private X mListView;
    private BaseListAdapter mListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initCustomView() {
        super.initCustomView();

        mListView = getListView();

        // Auto load-more is enabled on the inner refreshable view, so the cast requires
        // getListView's widget to wrap a TMListView whenever openLoadMore is true.
        if (openLoadMore())
            ((TMListView) mListView.getRefreshableView()).enableAutoLoadMore(getContext(), this);

        if (openRefresh()) {
            // PULL_FROM_START allows pulling only from the top of the list, which is the refresh
            // gesture routed to onRefresh.
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mListView.setOnRefreshListener(this);
        }

        // The adapter receives the provider classes from getProviderArray and is created on each
        // call to initCustomView.
        mListAdapter = new BaseListAdapter(getContext(), getProviderArray());

        mListView.setAdapter(mListAdapter);
    }

    @Override
    protected void subscribeToModel() {
        super.subscribeToModel();

        final MVVMBaseListFragmentView<T, V, X> that = this;

        getViewModel().getDataList().observe(this, new Observer<ArrayList<Object>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Object> objects) {
                // Each emission replaces the adapter's whole data set rather than appending to it.
                that.mListAdapter.setDataList(objects);
            }
        });

        getViewModel().getIsRefreshing().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean refreshing) {
                // Only false closes the refresh indicator, and a true value leaves the list
                // unchanged; the list view model sets false after every finished request.
                if (!refreshing)
                    that.stopRefreshing();
            }
        });

        getViewModel().getHasMore().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean hasMore) {
                // With load-more disabled the footer was never enabled, so has-more updates are
                // ignored.
                if (!that.openLoadMore())
                    return;
                if (hasMore)
                    that.loadMoreSuccessWithMore();
                else
                    that.loadMoreSuccessFinish();

            }
        });

        mViewModel.getResponseState().observe(this, new Observer<ResponseState>() {
            @Override
            public void onChanged(@Nullable ResponseState responseStatus) {
                // 4: load-more error, 5: load-more network error
                switch (responseStatus.getState()) {
                    // Codes other than 4 and 5 (0 to 3, which the base view model sets) fall
                    // through without action here.
                    case 4:
                        that.loadMoreFailByError(responseStatus.getError());
                        break;
                    case 5:
                        that.loadMoreFailByNetError();
                        break;
                }
            }
        });
    }

    @Override
    public void stopRefreshing() {
        // Guarded because the view model can emit before initCustomView has assigned the list.
        if (mListView != null)
            mListView.onRefreshComplete();
    }

    @Override
    public void loadMoreSuccessWithMore() {
        TaoLog.Logi("[MVVM]|[Fragment]|" + getClass().getSimpleName(), "loadMoreSuccessWithMore");
        if (mListView != null && mListView.getRefreshableView() != null)
            ((TMListView)mListView.getRefreshableView()).loadMoreOnSuccessWithMore();
    }

    @Override
    public void loadMoreSuccessFinish() {
        TaoLog.Logi("[MVVM]|[Fragment]|" + getClass().getSimpleName(), "loadMoreSuccessFinish");
        if (mListView != null && mListView.getRefreshableView() != null)
            ((TMListView)mListView.getRefreshableView()).loadMoreOnFinish();
    }

    @Override
    public void loadMoreFailByNetError() {
        TaoLog.Logi("[MVVM]|[Fragment]|" + getClass().getSimpleName(), "loadMoreFailByNetError");
        if (mListView != null && mListView.getRefreshableView() != null)
            ((TMListView)mListView.getRefreshableView()).loadMoreOnFail();
    }

    /**
     * The MtopResponse is only used in the method name's sense; the footer shows the same failure
     * state as a network error.
     */
    @Override
    public void loadMoreFailByError(MtopResponse error) {
        TaoLog.Logi("[MVVM]|[Fragment]|" + getClass().getSimpleName(), "loadMoreFailByError");
        if (mListView != null && mListView.getRefreshableView() != null)
            ((TMListView)mListView.getRefreshableView()).loadMoreOnFail();
    }

    /**
     * The pull calls requestData, which requests without the full loading indicator; the indicator
     * is closed later when the view model sets the refreshing flag to false.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        TaoLog.Logi("[MVVM]|[Fragment]|" + getClass().getSimpleName(), "onRefresh");
        if (getViewModel() != null)
            getViewModel().requestData();
    }

    @Override
    public void onLoadMore() {
        TaoLog.Logi("[MVVM]|[Fragment]|" + getClass().getSimpleName(), "onLoadMore");
        if (getViewModel() != null)
            getViewModel().loadMoreData();
    }

    /**
     * Called once from initCustomView, and the result is kept for every later footer and refresh
     * call.
     */
    protected abstract X getListView();

    /**
     * These provider classes are passed unchanged to the BaseListAdapter constructor.
     */
    protected abstract List<Class<? extends IViewProvider>> getProviderArray();

    /**
     * Both features default to on, and subclasses override these methods to turn them off before
     * initCustomView runs.
     */
    @Override
    public boolean openLoadMore() {
        return true;
    }

    @Override
    public boolean openRefresh() {
        return true;
    }

    /**
     * Left empty because list content arrives through the getDataList observer instead.
     */
    @Override
    protected void onRequestDataArrived(Object data) {

    }
}
