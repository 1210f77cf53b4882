/*
 * Provides the base view for an activity that shows a pull-to-refresh list under an MVP presenter.
 * initCustomView takes the widget from the subclass's getListView and, depending on openLoadMore
 * and openRefresh, registers this object as its auto-load-more and pull-refresh listener. Gestures
 * then reach onLoadMore and onRefresh, which call the presenter's loadMoreData or requestData. The
 * presenter's answers come back through setAdapter, stopRefreshing and the loadMore* callbacks,
 * which set the list footer to more, finished or failed.
 */
package com.briretec.client.base.mvp.view;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.briretec.client.base.mvp.contract.BaseListContract;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.diandian.util.AHLog;
import com.tmall.wireless.ui.widget.TMListView;

import mtopsdk.mtop.domain.MtopResponse;

public abstract class BaseListActivityView<V extends BaseListContract.IListPresenter, X extends
    TMPullToRefreshListView> extends BaseActivityView<V> implements
    BaseListContract.IListView<BaseAdapter>, TMListView.loadMoreListener,
    PullToRefreshBase.OnRefreshListener {

    private X mListView;

    /**
     * mListView is used here without a null check, so getListView must return a widget by the time
     * initCustomView runs. With both flags at their default of true, scrolling to the end fires
     * onLoadMore, and pulling down from the top fires onRefresh. Because the mode is
     * PULL_FROM_START, refresh only happens from the top and is not offered at the bottom.
     */
    @Override
    public void initCustomView() {
        mListView = getListView();
        if (openLoadMore()) {
            mListView.getRefreshableView().enableAutoLoadMore(getContext(), this);
        }
        if (openRefresh()) {
            this.mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            this.mListView.setOnRefreshListener(this);
        }
    }

    /**
     * Implemented by the subclass to return the list widget it inflated. This is the only place
     * where mListView gets its value.
     */
    public abstract X getListView();

    @Override
    public void stopRefreshing() {
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        if (mListView != null && mListView.getRefreshableView() != null) {
            mListView.getRefreshableView().setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A subclass returns false here to skip enableAutoLoadMore in initCustomView, which means
     * onLoadMore is never triggered by scrolling. openRefresh works the same way for
     * pull-to-refresh.
     */
    @Override
    public boolean openLoadMore() {
        return true;
    }

    public boolean openRefresh() {
        return true;
    }

    /**
     * The widget checks guard against callbacks that arrive before initCustomView or after the
     * widget is gone.
     */
    @Override
    public void loadMoreFailByNetError() {
        AHLog.Logi("[MVP]|[Activity]|" + getClass().getSimpleName(), "loadMoreFailByNetError");
        if (mListView != null && mListView.getRefreshableView() != null) {
            mListView.getRefreshableView().loadMoreOnFail();
        }
    }

    @Override
    public void loadMoreFailByError(MtopResponse response) {
        AHLog.Logi("[MVP]|[Activity]|" + getClass().getSimpleName(), "loadMoreFailByError");
        if (mListView != null && mListView.getRefreshableView() != null) {
            mListView.getRefreshableView().loadMoreOnFail();
        }
    }

    @Override
    public void loadMoreSuccessWithMore() {
        AHLog.Logi("[MVP]|[Activity]|" + getClass().getSimpleName(),
            "loadMoreSuccessWithMore");
        if (mListView != null && mListView.getRefreshableView() != null) {
            mListView.getRefreshableView().loadMoreOnSuccessWithMore();
        }
    }

    @Override
    public void loadMoreSuccessFinish() {
        AHLog.Logi("[MVP]|[Activity]|" + getClass().getSimpleName(),
            "loadMoreSuccessFinish");
        if (mListView != null && mListView.getRefreshableView() != null) {
            mListView.getRefreshableView().loadMoreOnFinish();
        }
    }

    /**
     * Pull-to-refresh reloads from the first page through requestData. The refreshView argument is
     * ignored.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        AHLog.Logi("[MVP]|[Activity]|" + getClass().getSimpleName(), "onRefresh");
        if (getPresenter() != null) {
            getPresenter().requestData();
        }
    }

    @Override
    public void onLoadMore() {
        AHLog.Logi("[MVP]|[Activity]|" + getClass().getSimpleName(), "onLoadMore");
        if (getPresenter() != null) {
            getPresenter().loadMoreData();
        }
    }

    /**
     * This is the same reset-then-reload sequence as the fragment version. The spinner is stopped
     * first so that it does not overlap the loading state. Nothing happens when there is no
     * presenter.
     */
    @Override
    public void onRefreshBtnClicked(View view) {
        AHLog.Logi("[MVP]|[Activity]|" + getClass().getSimpleName(), "onRefreshBtnClicked");
        if (getPresenter() != null) {
            stopRefreshing();
            showLoading();
            getPresenter().requestData();
        }
    }
}
